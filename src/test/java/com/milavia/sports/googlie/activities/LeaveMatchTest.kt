/*
 * Job 11, leave a match: back on the game screen asks for confirmation; Cancel keeps the match,
 * OK quits it (gameCancelled written), and every player is told "Your game was cancelled" and
 * their screen closes.
 */
package com.milavia.sports.googlie.activities

import android.widget.TextView
import com.milavia.sports.googlie.OtherSide
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.dialogs.CustomAlertDialog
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LeaveMatchTest {

    @Before
    fun setUp() = resetApp()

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
        val game = seedGame(creator, "mid_wicket", uid, "fine_leg_1")
        val other = OtherSide(game, creator)
        other.join()
        val screen = openGame(game)
        waitUntil("toss done") { other.events.isNotEmpty() && screen.supportFragmentManager.fragments.isNotEmpty() }

        confirmBack(screen, R.id.txtCancel)
        waitUntil("dialog closed") { screen.supportFragmentManager.findFragmentByTag("AlertDialog") == null }
        assertFalse(screen.isFinishing || storedGame(game.id).gameCancelled)

        confirmBack(screen, R.id.txtOk)
        waitUntil("screen closed") { screen.isFinishing && "gameCancelled" in other.events }
        assertTrue(storedGame(game.id).gameCancelled)
        assertEquals("Your game was cancelled", ShadowToast.getTextOfLatestToast())
    }
}
