/*
 * Job 12, see the result: the result screen shows the result line and, per team in batting order,
 * its runs/wickets with its top three batsmen and bowlers; Main menu closes it.
 */
package com.milavia.sports.googlie.activities

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.finishedGame
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.startWithGame
import com.milavia.sports.googlie.texts
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Opens ResultActivity on a finished game between the signed-in user and a second uid derived from
 * a phone number. It waits for the results list to bind its two team rows and compares each row's
 * texts in order. The 1000dp-tall screen lets both rows be laid out, since RecyclerView only
 * creates children for rows in view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ResultScreenTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun job12_resultLineAndBothTeamsTopThreeThenMainMenuCloses() {
        val me = signInAs("+15550120001", "opening_pair")
        val screen = startWithGame(ResultActivity::class.java,
            finishedGame(me, FirebaseAuth.uidForPhoneNumber("+15550120002")))
        val rows = screen.findViewById<RecyclerView>(R.id.mRecyclerViewResults)
        waitUntil("two rows") { rows.childCount == 2 }
        assertEquals("You lost by 5 runs", texts(screen.findViewById(R.id.txtResultSummaryTitle)).single())
        // The first row is the other side's team. Each row shows runs/wickets, then three batsmen
        // as runs(balls) and three bowlers as wickets/runs(overs), for example 2/12(2.0).
        assertEquals(listOf("rival_side", "45/2", "Batting", "R Belgrave", "20(10)", "Z Qureshan", "18(12)",
            "K Fitzbourne", "7(8)", "Bowling", "I Weerakody", "2/12(2.0)", "D Quashiel", "1/18(2.0)",
            "H Mahmoodi", "0/10(1.0)"), texts(rows.getChildAt(0)))
        assertEquals(listOf("opening_pair", "40/3", "Batting", "T Velkar", "25(15)", "N Brahmadatt", "10(9)",
            "S Kothival", "5(6)", "Bowling", "A Ranjolkar", "2/15(2.0)", "L Pettigrove", "0/20(2.0)",
            "P Dasgiri", "0/10(1.0)"), texts(rows.getChildAt(1)))

        // Main menu only finishes this screen, so no next activity is checked.
        screen.findViewById<View>(R.id.txtMainMenu).performClick()
        assertTrue(screen.isFinishing)
    }
}
