/*
 * Job 11, leave a match: back on the game screen asks for confirmation; Cancel keeps the match,
 * OK quits it (gameCancelled written), and every player is told "Your game was cancelled" and
 * their screen closes. A screen closed while it asks for an aggression stops its countdown.
 */
package com.milavia.sports.googlie.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.functions.GameServer
import com.milavia.sports.googlie.OtherSide
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.dialogs.CustomAlertDialog
import com.milavia.sports.googlie.dialogs.PickBatsmanDialog
import com.milavia.sports.googlie.dialogs.SetAggressionLevelDialog
import com.milavia.sports.googlie.gameScreen
import com.milavia.sports.googlie.openGame
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedGame
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.storedGame
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/**
 * Checks leaving a match from the game screen while OtherSide acts for the creator on the same
 * game and records the events it receives. confirmBack drives the back-press confirmation and taps
 * one of its buttons. The first test checks that Cancel keeps the match and OK cancels it for both
 * sides. The second test makes the creator quit while the user is asked for an aggression. It then
 * destroys the screen and runs the clock past 31 seconds, so the cancel toast must still be the
 * latest one.
 */
@RunWith(RobolectricTestRunner::class)
class LeaveMatchTest {

    @Before
    fun setUp() = resetApp()

    /**
     * Presses back, checks the confirmation text in the fragment tagged "AlertDialog", and taps
     * the given button of that dialog.
     */
    private fun confirmBack(screen: GameActivity, button: Int) {
        screen.onBackPressed()
        val dialog = screen.supportFragmentManager.findFragmentByTag("AlertDialog") as CustomAlertDialog
        assertEquals("This will end the game. Are you sure?", dialog.requireView().findViewById<TextView>(R.id.tvMessage).text)
        dialog.requireView().findViewById<TextView>(button).performClick()
    }

    @Test
    fun userQuitsAfterTheTossAndBothPlayersAreTold() {
        val creator = signInAs("+15550110001", "mid_wicket")
        val uid = signInAs("+15550110002", "fine_leg_1")
        // The creator signs in first and the user second, so the game screen runs as the invited
        // user.
        val game = seedGame(creator, "mid_wicket", uid, "fine_leg_1")
        val other = OtherSide(game, creator)
        other.join()
        val screen = openGame(game)
        // The toss counts as done once the other side has received an event and the screen shows a
        // fragment.
        waitUntil("toss done") { other.events.isNotEmpty() && screen.supportFragmentManager.fragments.isNotEmpty() }

        confirmBack(screen, R.id.txtCancel)
        // Cancel may only close the dialog: the screen stays open and gameCancelled stays false in
        // the store.
        waitUntil("dialog closed") { screen.supportFragmentManager.findFragmentByTag("AlertDialog") == null }
        assertFalse(screen.isFinishing || storedGame(game.id).gameCancelled)

        confirmBack(screen, R.id.txtOk)
        // OK must both finish the screen and deliver gameCancelled to the other side.
        waitUntil("screen closed") { screen.isFinishing && "gameCancelled" in other.events }
        assertTrue(storedGame(game.id).gameCancelled)
        assertEquals("Your game was cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherSideQuitsWhileTheUserSetsAnAggression() {
        // Seeding the server's Random makes its choices the same on every run; the steps below
        // rely on the user being asked for a batting order.
        GameServer.random = Random(5)
        val creator = signInAs("+15550110003", "third_man")
        val uid = signInAs("+15550110004", "long_off_1")
        val game = seedGame(creator, "third_man", uid, "long_off_1")
        val other = OtherSide(game, creator)
        other.join()
        val screen = openGame(game)
        // Returns Done in the batting-order dialog, or null while that dialog or its view is
        // absent.
        val order = { screen.supportFragmentManager.fragments.firstOrNull { it is PickBatsmanDialog }?.view?.findViewById<View>(R.id.txtDone) }
        // A click before Done has a listener would do nothing, so the test waits for the listener.
        waitUntil("batting order asked") { order()?.hasOnClickListeners() == true }
        order()!!.performClick()
        waitUntil("aggression asked") { screen.supportFragmentManager.fragments.any { it is SetAggressionLevelDialog && it.view != null } }

        // The creator quits with an empty callback while the user's aggression dialog is showing.
        other.controller.quitGame { }
        waitUntil("screen closed") { screen.isFinishing }
        // After destroying the screen, the looper runs for 31 seconds so that any countdown left
        // running gets to fire. The latest toast must still be the cancel message.
        gameScreen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("Your game was cancelled", ShadowToast.getTextOfLatestToast())
    }
}
