// Stand-in for Firestore's EventListener: receives snapshots (or an error) from a snapshot listener.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
