/*
 * Job 3, see invitations: the dashboard lists the user's sent invitations (the default tab) and
 * received ones, shares an invite, opens a game, shows the join dialog for a received row and
 * opens the settings; and the shared empty text follows the chosen tab as the lists change.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.BOB
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.aliceAndBob
import com.milavia.sports.googlie.day
import com.milavia.sports.googlie.dialogs.JoinGameDialog
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.rowsOf
import com.milavia.sports.googlie.screenTexts
import com.milavia.sports.googlie.seedGame
import com.milavia.sports.googlie.seedInvitations
import com.milavia.sports.googlie.services.models.Game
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
import org.robolectric.shadows.ShadowSystemClock
import java.text.SimpleDateFormat
import java.time.Duration

/**
 * Checks the dashboard's two invitation tabs, which are backed by two RecyclerViews and one shared
 * empty text. The first test seeds invitations and checks the rows and their actions. Those
 * actions are sharing an invite through the chooser, joining a received game, opening the join
 * dialog from a row tap and opening the settings. The second test starts with no games and adds
 * games while the screen is open. It checks that exactly one of the empty text, the sent list and
 * the received list is visible for the chosen tab.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardInvitationsTest {

    @Before
    fun setUp() = resetApp()

    /** The visible texts of a row, in layout order. */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

    @Test
    fun job3SentAndReceivedInvitationsShareJoinAndOpenSettings() {
        // The asserted rows show what the seeded data must be: two games created by this user on
        // the sent tab and one game from BOB on the received tab.
        val (alice, bob) = aliceAndBob()
        seedInvitations(alice, bob)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val sent = dashboard.findViewById<RecyclerView>(R.id.mRecyclerViewForSent)
        val received = dashboard.findViewById<RecyclerView>(R.id.mRecyclerViewForReceived)
        // Both lists fill from store reads on other threads, so the counts are polled; both must
        // be reached before any row is compared.
        waitUntil("sent list") { sent.adapter!!.itemCount == 2 && received.adapter!!.itemCount == 1 }
        println("Dashboard shows: ${screenTexts(dashboard)}")
        // Sent is the default tab, so only the sent list is visible at first.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(sent.visibility, received.visibility))

        // This is the pattern the rows use for the created date, so day(n) formats to the exact
        // text of the row.
        val date = SimpleDateFormat("d MMM yyyy HH:mm:ss")
        // Rows come newest first: G-102 (day 2) comes before G-101 (day 1). A game whose teams are
        // already selected offers Join, and an open game offers Invite.
        val (taken, open) = rowsOf(sent)
        assertEquals(listOf("G-102", date.format(day(2)), "You created the game",
            "1 overs - Teams already selected", "Join"), texts(taken))
        assertEquals(listOf("G-101", date.format(day(1)), "You created the game",
            "5 overs - Teams to be selected", "Invite"), texts(open))
        // Invite on the open game shares text through the system chooser; the text must end with "
        // - " followed by the invite link for that game's id.
        open.findViewById<View>(R.id.txtInvite).performClick()
        val chooser = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, "Googlie" in text && text.endsWith(" - " + Utils.inviteLinkForGame("open")))

        // Switching to the received tab hides the sent list and shows the received one, with no
        // reload needed.
        dashboard.findViewById<View>(R.id.txtInvitationReceived).performClick()
        assertEquals(View.GONE, sent.visibility)
        assertEquals(View.VISIBLE, received.visibility)
        val challenge = rowsOf(received).single()
        assertEquals(listOf("G-201", date.format(day(3)), "$BOB created the game",
            "3 overs - Teams to be selected", "Join"), texts(challenge))
        // Join on a received row starts the game screen, with the game parcelled under the "game"
        // extra.
        challenge.findViewById<View>(R.id.txtJoin).performClick()
        val game = shadowOf(dashboard).nextStartedActivity
        assertEquals(GameActivity::class.java.name, game.component!!.className)
        assertEquals("challenge", game.getParcelableExtra<Game>("game")!!.id)

        // The clock moves three seconds between the Join tap and the row tap, so the two clicks
        // are not close together in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        challenge.performClick()
        // The join dialog is found by its "dialog" tag; the cast fails the test if that tag holds
        // any other fragment.
        val join = dashboard.supportFragmentManager.findFragmentByTag("dialog") as JoinGameDialog
        val description = join.dialog!!.findViewById<TextView>(R.id.gameDescription).text.toString()
        assertTrue(description, description.startsWith("$BOB has challenged you"))

        dashboard.findViewById<View>(R.id.imgSetting).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyTextFollowsTheTabAndTheListsAsTheyChange() {
        // No invitations are seeded, so both lists load empty; the uids are used only for the
        // games added later.
        val (alice, bob) = aliceAndBob()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val empty = dashboard.findViewById<TextView>(R.id.empty)
        val sent = dashboard.findViewById<RecyclerView>(R.id.mRecyclerViewForSent)
        val received = dashboard.findViewById<RecyclerView>(R.id.mRecyclerViewForReceived)
        // Lists which of the three views are visible, so that each check asserts that exactly one
        // of them is shown.
        fun shown() = listOf(empty, sent, received).filter { it.visibility == View.VISIBLE }

        // The empty text is set only after the empty load finishes, so the test waits for it; by
        // then the progress bar must be hidden.
        waitUntil("sent empty text") { empty.text == dashboard.getString(R.string.no_invitation_sent) }
        assertEquals(listOf<View>(empty), shown())
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.progressBar).visibility)
        dashboard.findViewById<View>(R.id.txtInvitationReceived).performClick()
        assertEquals(dashboard.getString(R.string.no_invitation_received), empty.text)
        assertEquals(listOf<View>(empty), shown())

        // A game from bob inviting alice, stored while the screen is open, must reach the received
        // list through the live update and replace the empty text.
        seedGame("new", Game(creator = bob, creatorName = BOB, createdDate = day(1), invited = alice))
        waitUntil("received list shown") { received.visibility == View.VISIBLE }
        assertEquals(listOf<View>(received), shown())
        // The sent tab is still empty, so the same empty view comes back showing the sent message.
        dashboard.findViewById<View>(R.id.txtInvitationSent).performClick()
        assertEquals(dashboard.getString(R.string.no_invitation_sent), empty.text)
        assertEquals(listOf<View>(empty), shown())
        // A game alice created with no invitee counts as sent, so the sent list replaces the empty
        // text.
        seedGame("mine", Game(creator = alice, createdDate = day(2)))
        waitUntil("sent list shown") { sent.visibility == View.VISIBLE }
        assertEquals(listOf<View>(sent), shown())
    }
}
