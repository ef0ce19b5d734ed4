/*
 * Game's rules: the result line for each way a game ends (by runs or wickets, for the side that
 * batted first or second, and a tie), the toss and target lines, and the parcel round trip the
 * screens pass the game through.
 */
package com.milavia.sports.googlie.services.models

import android.os.Parcel
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.signInAs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GameTest {

    /**
     * Set in setUp after sign-in, so "You" in each line means this user, who is also teamOneUser.
     */
    private lateinit var me: String

    @Before
    fun setUp() {
        resetApp()
        me = signInAs("+15550130001", "cover_drive")
    }

    /**
     * The first `out` players are marked out; for example, team(3) has p1 to p3 out.
     */
    private fun team(out: Int) = (1..11).map { PlayerDetails(id = "p$it", display_name = "P $it", out = it <= out) }

    /** A game I created against "fine_leg_99"; tossWon means I won the toss and bowled first. */
    private fun game(tossWon: Boolean, mine: Int, theirs: Int, myOut: Int = 0, theirOut: Int = 0) = Game(
        id = "g1", creator = me, creatorName = "cover_drive", invited = "u2", invitedName = "fine_leg_99",
        teamOneUser = me, teamTwoUser = "u2", tossWon = tossWon, teamOne = team(myOut), teamTwo = team(theirOut),
        teamOneTotalRuns = mine, teamTwoTotalRuns = theirs
    )

    @Test
    fun resultTossAndTargetLines() {
        // tossWon puts the other side in to bat first. Their 18 is passed with 3 wickets down, and
        // the margin is 10 − 3 = 7 wickets.
        assertEquals("You won by 7 wickets", game(true, 20, 18, myOut = 3).resultString())
        // The chase ended 18 − 15 = 3 runs short.
        assertEquals("You lost by 3 runs", game(true, 15, 18).resultString())
        // Without the toss this user batted first, so the margin is in runs: 20 − 18 = 2.
        assertEquals("You won by 2 runs", game(false, 20, 18).resultString())
        // Their chase lost 2 wickets, which gives 10 − 2 = 8.
        assertEquals("You lost by 8 wickets", game(false, 15, 18, theirOut = 2).resultString())
        assertEquals("Tie", game(false, 18, 18).resultString())
        assertEquals(listOf("You won", "You lost", "Tie"), listOf(game(true, 9, 8), game(false, 7, 8), game(true, 8, 8)).map { it.resultSummaryString() })

        // Names are cut to eight characters, so "cover_drive" becomes "cover_dr" and "fine_leg_99"
        // becomes "fine_leg".
        assertEquals("cover_dr won the Toss & Bowling", game(true, 0, 0).tossSummary())
        assertEquals("fine_leg won the Toss & Bowling", game(false, 0, 0).tossSummary())

        val chasing = game(true, 15, 20).apply { currentBattingUser = me; noOfBallsInTeamOneInnings = 10 }
        // 20 − 15 + 1 = 6 runs. The two lines imply an 18-ball innings here: 10 + 8 and 4 + 14.
        assertEquals("cover_dr needs 6 runs in 8 balls", chasing.targetSummary())
        val defending = game(false, 20, 15).apply { currentBattingUser = "u2"; noOfBallsInTeamTwoInnings = 4 }
        assertEquals("fine_leg needs 6 runs in 14 balls", defending.targetSummary())
    }

    @Test
    fun gameSurvivesTheParcelRoundTrip() {
        // Nested players, run lists, the date, flags and ad fields are all set so that each one
        // passes through the parcel.
        val full = game(true, 12, 7, myOut = 1, theirOut = 2).copy(
            displayNumber = "4711", createdDate = Date(1_700_000_000_123), currentBattingUser = "u2",
            currentBowler = team(0)[3].copy(ballsBowled = 5, aggression = 0.3f), batsmanStriker = team(0)[0].copy(runsScored = 9),
            haveBattingTeamMadeChanges = true, teamOneRuns = listOf("4", "w"), teamTwoRuns = listOf("1"),
            firstInningsStarted = true, firstInningsEnded = true, showAd = 1, androidAdUnitId = "unit"
        )
        // The default game also checks that empty and default values survive.
        for (game in listOf(full, Game(creator = me))) {
            val parcel = Parcel.obtain()
            game.writeToParcel(parcel, 0)
            // The read must start at the beginning; after writing, the position sits at the end.
            parcel.setDataPosition(0)
            // Game is a data class (copy exists), so the comparison covers its constructor
            // properties.
            assertEquals(game, Game.CREATOR.createFromParcel(parcel))
            parcel.recycle()
        }
    }
}
