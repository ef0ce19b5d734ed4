/*
 * Invitation lists (jobs 3 and 4): Sent holds the user's own open games against a human, Received
 * the open games the user was invited to, both newest first; bot, finished, running, cancelled,
 * other users', empty and wrongly typed games are left out.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.aliceAndBob
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedInvitations
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InvitationServiceTest {

    @Before
    fun setUp() = resetApp()

    private fun lists(): Pair<List<String>, List<String>> {
        var sent: List<String>? = null
        var received: List<String>? = null
        val service = InvitationService()
        val one = service.fetchSentInvitations({ throw it }) { sent = it }
        val two = service.fetchReceivedInvitations({ throw it }) { received = it }
        waitUntil("both lists") { sent != null && received != null }
        one.remove()
        two.remove()
        return sent!! to received!!
    }

    @Test
    fun sentAndReceivedHoldOnlyOpenHumanGamesOfTheUserNewestFirst() {
        val (alice, bob) = aliceAndBob()
        seedInvitations(alice, bob)
        assertEquals(listOf("taken", "open") to listOf("challenge"), lists())
        assertEquals("G-101", GamesCache.getInstance().gameFromId("open")!!.displayNumber)

        signInAs("+15550030002")
        assertEquals(listOf("challenge") to listOf("taken"), lists())
        signInAs("+15550030009")
        assertEquals(listOf<String>() to listOf<String>(), lists())
    }
}
