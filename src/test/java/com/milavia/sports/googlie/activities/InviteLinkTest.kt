/*
 * Job 4, accept an invite link: the link's game id is kept as the pending invite through sign-in,
 * the dashboard claims it for the user and offers to join; a game the user may not claim (own,
 * finished or cancelled, already accepted, not there) gives an alert and stays unclaimed. A user
 * who signs in through the link after another has logged out claims it under her own name.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.auth.AuthSignInActivity
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.ALICE
import com.milavia.sports.googlie.BOB
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.aliceAndBob
import com.milavia.sports.googlie.dialogs.JoinGameDialog
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedInvitations
import com.milavia.sports.googlie.services.InvitationReceiver
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.utility.Utils
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Follows an invite link through sign-in to a claimed game. The link's game id is kept in
 * InvitationReceiver's pendingInvite, which the dashboard later reads, writes to the game as
 * invitedName and invited, and then clears. FirestoreStore reads the stored document directly, so
 * claims and refusals are checked in the store, not only on screen. The refusal test skips the
 * link and sets pendingInvite itself before each dashboard. It captures each document first to
 * prove that nothing was written.
 */
@RunWith(RobolectricTestRunner::class)
class InviteLinkTest {

    @Before
    fun setUp() = resetApp()

    /**
     * A VIEW intent carrying the URL that Utils builds for the game id, as a tapped link would
     * deliver it.
     */
    private fun link(gameId: String) = Intent(Intent.ACTION_VIEW, Uri.parse(Utils.inviteLinkForGame(gameId)))

    @Test
    fun job4InviteLinkIsClaimedAfterSignInAndOffersToJoin() {
        val (alice, bob) = aliceAndBob()
        seedInvitations(alice, bob)
        // The splash screen opens with the link before anyone signs in, and it must keep the game
        // id pending.
        Robolectric.buildActivity(SplashScreenActivity::class.java, link("open")).setup()
        assertEquals("open", InvitationReceiver.getInstance().pendingInvite)

        signInAs("+15550030002", BOB)
        // After sign-in the launcher gets the same link and starts the dashboard; the pending
        // invite is still set after this, so the dashboard is left to claim it.
        val launcher = Robolectric.buildActivity(InviteLinkLauncher::class.java, link("open")).setup().get()
        // Runs main-thread work due within the next second before polling for the started
        // activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitUntil("dashboard opened") { shadowOf(launcher).peekNextStartedActivity() != null }
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertEquals("open", InvitationReceiver.getInstance().pendingInvite)

        // The dashboard gets the launcher's intent; it must claim the game for bob, clear the
        // pending invite and show the join dialog with ALICE as the challenger.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        waitUntil("join dialog") { dashboard.supportFragmentManager.findFragmentByTag("dialog") != null }
        val join = dashboard.supportFragmentManager.findFragmentByTag("dialog") as JoinGameDialog
        val description = join.dialog!!.findViewById<TextView>(R.id.gameDescription).text.toString()
        assertTrue(description, description.startsWith("$ALICE has challenged you"))
        val stored = FirestoreStore.get("Games", "open")!!
        assertEquals(bob to BOB, stored["invited"] to stored["invitedName"])
        assertEquals(null, InvitationReceiver.getInstance().pendingInvite)

        join.dialog!!.findViewById<TextView>(R.id.txtJoin).performClick()
        assertEquals(GameActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        val received = dashboard.findViewById<RecyclerView>(R.id.mRecyclerViewForReceived)
        // After joining, the received list holds the seeded received game plus the claimed one,
        // hence two rows.
        waitUntil("claimed game received") { received.adapter!!.itemCount == 2 }
    }

    @Test
    fun returningUserSigningInAfterAnotherLoggedOutClaimsUnderHerOwnName() {
        val (alice, bob) = aliceAndBob()
        seedInvitations(alice, bob)
        // Logging out from settings leaves no one signed in, so the launcher has to go through
        // sign-in.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.txtLogout).performClick()

        val launcher = Robolectric.buildActivity(InviteLinkLauncher::class.java, link("open")).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The launcher's first request for a result is answered with RESULT_OK; its next request
        // is for the sign-in screen, which is then built as a real activity.
        shadowOf(launcher).receiveResult(shadowOf(launcher).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val signInIntent = shadowOf(launcher).nextStartedActivityForResult.intent
        val signIn = Robolectric.buildActivity(AuthSignInActivity::class.java, signInIntent).setup().get()
        // This is the number the first test signs in as BOB with, so the sign-in is bob's. The
        // sign-in screen's result code is then handed back to the launcher.
        signIn.findViewById<EditText>(AuthSignInActivity.PHONE_NUMBER_ID).setText("+15550030002")
        signIn.findViewById<View>(AuthSignInActivity.OK_BUTTON_ID).performClick()
        shadowOf(launcher).receiveResult(signInIntent, shadowOf(signIn).resultCode, null)
        waitUntil("dashboard opened") { shadowOf(launcher).peekNextStartedActivity() != null }

        Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
        // The claim must carry bob's uid and name, not those of the user who logged out.
        waitUntil("invite claimed") { FirestoreStore.get("Games", "open")!!["invited"] == bob }
        assertEquals(BOB, FirestoreStore.get("Games", "open")!!["invitedName"])
    }

    @Test
    fun ownFinishedCancelledAcceptedOrMissingGamesAreRefusedWithAnAlert() {
        val (alice, bob) = aliceAndBob()
        seedInvitations(alice, bob)
        // Each seeded game id is paired with the alert it must raise; an id with no document gets
        // the same message as the finished and cancelled games.
        val refusals = listOf(
            "open" to "This game was created by you.",
            "done" to "Game is no longer valid.",
            "gone" to "Game is no longer valid.",
            "live" to "Game has already been accepted.",
            "no-such-game" to "Game is no longer valid."
        )
        for ((gameId, message) in refusals) {
            // The document is read before the attempt so that it can be compared afterwards; for
            // the missing id, both reads are null.
            val before = FirestoreStore.get("Games", gameId)
            // Earlier alerts stay the latest dialog, so a new alert is detected by identity
            // against this one.
            val earlier: Dialog? = ShadowDialog.getLatestDialog()
            InvitationReceiver.getInstance().pendingInvite = gameId
            val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
            // Each game gets its own dashboard, so the claim runs once per id.
            waitUntil("alert for $gameId") { ShadowDialog.getLatestDialog() !== earlier }
            val alert = ShadowDialog.getLatestDialog()
            assertEquals(message, alert.findViewById<TextView>(android.R.id.message).text.toString())
            // A refused game must not open the join dialog.
            assertEquals(null, dashboard.supportFragmentManager.findFragmentByTag("dialog"))
            assertEquals(before, FirestoreStore.get("Games", gameId))
        }
    }
}
