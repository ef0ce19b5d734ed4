/*
 * Holds a user's name, and through the companion resolves the signed-in Firebase user's id and
 * that user's document in the users collection; currentUserName is one mutable value shared by the
 * whole process.
 */
package com.milavia.sports.googlie.services.models

import com.milavia.sports.googlie.services.CollectionNameUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference

data class UserProfile(
    var username: String = ""
) {
    companion object{
        var currentUserName = ""
        val currentUser: String get() {
            // Gives an empty string when no user is signed in.
            return FirebaseAuth.getInstance().currentUser?.uid ?: ""
        }
        fun getCurrentUserRef(): DocumentReference {
            return CollectionNameUtils.usersCollection().document(currentUser)
        }
    }
}
