// Stand-in for Firebase Auth's FirebaseUser: the signed-in user as the app reads it (uid, phone number).
package com.google.firebase.auth

class FirebaseUser(val uid: String, val phoneNumber: String?)
