// Stand-in for Firestore's FirebaseFirestoreException: the error the in-memory store fails tasks with.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String, val code: Code, cause: Throwable? = null) :
    Exception(message, cause) {

    enum class Code { NOT_FOUND, INVALID_ARGUMENT, UNKNOWN }
}
