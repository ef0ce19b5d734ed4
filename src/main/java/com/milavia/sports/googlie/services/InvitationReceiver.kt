/*
 * Holds at most one pending invitation string on a lazily created shared instance, and setting it
 * replaces any earlier one.
 */
package com.milavia.sports.googlie.services

/**
 * Keeps a pending invitation for later reference.
 */
class InvitationReceiver {
    companion object {

        @Volatile
        private var instance: InvitationReceiver? = null

        fun getInstance() =
            instance ?: InvitationReceiver().also {
                instance = it
            }
    }

    /**
     * Null means no invitation is pending.
     */
    var pendingInvite: String? = null
}
