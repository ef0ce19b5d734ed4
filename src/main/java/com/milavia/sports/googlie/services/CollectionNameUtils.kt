/*
 * Holds one lazily created FirebaseFirestore instance and hands out collection references by name.
 * getInstance creates the holder on first use. Every collection helper goes through it, so all
 * references come from the same Firestore object.
 */
package com.milavia.sports.googlie.services

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore

class CollectionNameUtils {
    companion object {

        @Volatile
        private var INSTANCE: CollectionNameUtils? = null

        fun getInstance(): CollectionNameUtils {
            if (INSTANCE != null) return INSTANCE!!

            INSTANCE = CollectionNameUtils()
            return INSTANCE!!
        }

        /**
         * Each call builds a fresh reference to the named collection, and the Users, Games and
         * MissingPlayers helpers pass fixed names here.
         */
        fun collection(name: String): CollectionReference {
            return getInstance().database().collection(name)
        }

        fun usersCollection(): CollectionReference {
            return collection("Users")
        }

        fun gamesCollection(): CollectionReference {
            return collection("Games")
        }

        fun reportMissingPlayerCollection(): CollectionReference {
            return collection("MissingPlayers")
        }
    }

    private var firebaseInstance: FirebaseFirestore

    init {
        firebaseInstance = FirebaseFirestore.getInstance()
    }

    fun database(): FirebaseFirestore {
        return firebaseInstance
    }


}
