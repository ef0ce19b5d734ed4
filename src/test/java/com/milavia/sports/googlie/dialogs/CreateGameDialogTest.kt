/*
 * Job 5, create a game and invite, and job 6, create a game against the computer: from the
 * dashboard's Create game through CreateGameDialog's steps to the share chooser (and the game
 * listed under Sent) or to GameActivity with the new bot game; plus the dialog's step rules and
 * its offline refusal.
 */
package com.milavia.sports.googlie.dialogs

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.google.firebase.firestore.FirestoreStore
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.activities.DashboardActivity
import com.milavia.sports.googlie.activities.GameActivity
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.screenTexts
import com.milavia.sports.googlie.services.models.Game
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
import org.robolectric.shadows.ShadowToast

/**
 * Each test starts on a dashboard with a user signed in and waits until the empty Sent message
 * shows before Create game is tapped. openDialog first waits for any earlier dialog to leave, then
 * finds CreateGameDialog by its "dialog" tag. walkSteps moves the dialog from step one to step
 * three and checks radio buttons only when they are given. Stored games are read back from
 * FirestoreStore's Games collection.
 */
@RunWith(RobolectricTestRunner::class)
class CreateGameDialogTest {

    /**
     * Rebuilt for every test in setUp.
     */
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        resetApp()
        signInAs("+15550050001", "cover_drive")
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        waitUntil("dashboard loaded") { screenTexts(dashboard).contains(dashboard.getString(R.string.no_invitation_sent)) }
    }

    /** Taps Create game and returns the dialog's view. */
    private fun openDialog(): View {
        // Waits for a closed dialog to leave the fragment manager, or the tag lookup below could
        // return the old dialog.
        waitUntil("no dialog open") { dashboard.supportFragmentManager.findFragmentByTag("dialog") == null }
        dashboard.findViewById<View>(R.id.txtCreateGame).performClick()
        return (dashboard.supportFragmentManager.findFragmentByTag("dialog") as CreateGameDialog).requireView()
    }

    /** Checks the overs choice (if any), goes to step 2, checks the team choice (if any), goes to step 3. */
    private fun walkSteps(dialog: View, overs: Int?, teams: Int?) {
        // When the choice is null, the test checks no radio button and taps Next with whatever the
        // step already has.
        overs?.let { dialog.findViewById<RadioButton>(it).isChecked = true }
        dialog.findViewById<View>(R.id.takeToStep2).performClick()
        teams?.let { dialog.findViewById<RadioButton>(it).isChecked = true }
        dialog.findViewById<View>(R.id.takeToStep3).performClick()
    }

    /**
     * single throws unless exactly one game document exists, so a second write also fails the
     * test.
     */
    private fun onlyGame(): Pair<String, Map<String, Any?>> = FirestoreStore.all("Games").single()

    @Test
    fun job5_createGameAndInvite_sharesTheLinkAndListsTheGameUnderSent() {
        val dialog = openDialog()
        walkSteps(dialog, R.id.radioThreeOvers, R.id.radioAutoTeamNo)
        dialog.findViewById<View>(R.id.txtInvite).performClick()
        waitUntil("share chooser") { shadowOf(dashboard).peekNextStartedActivity() != null }

        val chooser = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent is wrapped in a chooser and read from its EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val (gameId, game) = onlyGame()
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        val link = Utils.inviteLinkForGame(gameId)
        // The shared text must be a non-blank message, then " - ", then the invite link built from
        // the stored game id.
        assertTrue(text, text.endsWith(" - $link") && text.removeSuffix(" - $link").isNotBlank())

        // Waits until the stored game's displayNumber shows on the dashboard, then checks the
        // game's two description lines.
        waitUntil("game listed under Sent") { screenTexts(dashboard).contains(game["displayNumber"]) }
        val texts = screenTexts(dashboard)
        assertTrue(texts.toString(), texts.containsAll(listOf("You created the game", "3 overs - Teams to be selected")))
    }

    @Test
    fun job6_playWithBot_startsGameActivityWithTheNewGame() {
        val dialog = openDialog()
        walkSteps(dialog, R.id.radioOneOvers, R.id.radioAutoTeamYes)
        dialog.findViewById<View>(R.id.txtPlayWithBot).performClick()
        waitUntil("game screen started") { shadowOf(dashboard).peekNextStartedActivity() != null }

        val started = shadowOf(dashboard).nextStartedActivity
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        // The new game reaches GameActivity as the parcelable extra "game", and its id must match
        // the only stored document.
        val game = started.getParcelableExtra<Game>("game")!!
        assertEquals(onlyGame().first, game.id)
        assertEquals(listOf(1, true, true, "cover_drive"), listOf(game.numberOfOvers, game.playWithBot, game.autoTeamSelection, game.creatorName))
        // With auto selection on, both teams must already hold 11 players, and the bot game must
        // already have an invited uid.
        assertEquals(listOf(11, 11), listOf(game.teamOne.size, game.teamTwo.size))
        assertTrue(game.invited.isNotEmpty())
        assertTrue(dashboard.supportFragmentManager.findFragmentByTag("dialog") == null)
    }

    @Test
    fun stepRulesAndOfflineInvite() {
        // No overs chosen: a toast, and step 1 stays.
        var dialog = openDialog()
        dialog.findViewById<View>(R.id.takeToStep2).performClick()
        assertEquals(dashboard.getString(R.string.select_overs), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.step_1).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.step_2).visibility)
        dialog.findViewById<View>(R.id.close).performClick()

        // Each overs choice and team choice lands on the game; no team choice means auto selection.
        for ((overs, teams) in listOf(R.id.radioOneOvers to null, R.id.radioFiveOvers to R.id.radioAutoTeamNo, R.id.radioTenOvers to R.id.radioAutoTeamYes)) {
            dialog = openDialog()
            walkSteps(dialog, overs, teams)
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.step_3).visibility)
            // Reads the game the dialog has built from the choices made so far.
            val game = (dashboard.supportFragmentManager.findFragmentByTag("dialog") as CreateGameDialog).newGame
            assertEquals(mapOf(R.id.radioOneOvers to 1, R.id.radioFiveOvers to 5, R.id.radioTenOvers to 10)[overs], game.numberOfOvers)
            // Only radioAutoTeamNo turns auto selection off, so the one-over case with no team
            // choice must still be true.
            assertEquals(teams != R.id.radioAutoTeamNo, game.autoTeamSelection)
            dialog.findViewById<View>(R.id.close).performClick()
        }

        // Offline: Invite shows internet_error and creates nothing.
        val connectivity = dashboard.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device appear offline to code that checks through
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        dialog = openDialog()
        walkSteps(dialog, R.id.radioThreeOvers, null)
        dialog.findViewById<View>(R.id.txtInvite).performClick()
        // The alert is found through ShadowDialog, and the wait ends once its message view exists.
        waitUntil("alert shown") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message) != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(dashboard.getString(R.string.internet_error), message.text.toString())
        // After the refusal, no game is written and the dialog is still open.
        assertTrue(FirestoreStore.all("Games").isEmpty())
        assertTrue(dashboard.supportFragmentManager.findFragmentByTag("dialog") is CreateGameDialog)
    }
}
