// Stand-in for Firebase Auth: one process-wide signed-in user. Phone sign-in (used by the FirebaseUI
// stand-in's sign-in screen, or directly by tests) gives the same uid for the same number.
package com.google.firebase.auth

import java.util.UUID

class FirebaseAuth private constructor() {

    @Volatile
    private var user: FirebaseUser? = null

    val currentUser: FirebaseUser?
        get() = user

    fun signOut() {
        user = null
    }

    /** Stand-in hook: signs in with a phone number; the uid is derived from the number's digits. */
    fun signInWithPhoneNumber(phoneNumber: String): FirebaseUser {
        val signedIn = FirebaseUser(uidForPhoneNumber(phoneNumber), phoneNumber.trim())
        user = signedIn
        return signedIn
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** The uid phone sign-in gives for a number: 28 characters, stable for the same digits. */
        @JvmStatic
        fun uidForPhoneNumber(phoneNumber: String): String {
            val digits = phoneNumber.filter { it.isDigit() }
            return UUID.nameUUIDFromBytes("phone:$digits".toByteArray()).toString().replace("-", "").take(28)
        }
    }
}
