// Stand-in for Firebase Firestore: an in-memory, process-wide document store (see FirestoreStore)
// reached through the usual collection / document / query objects. Seed data (PlayersMainDB,
// CuratedTeams) is loaded at first use.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        /** Test hook: empties the store and drops every snapshot listener; seed data loads again at next use. */
        @JvmStatic
        fun clearForTests() = FirestoreStore.clear()
    }
}
