/*
 * Rules behind the result and certificate screens (jobs 12, 13): the result line for each side by
 * who batted first, and the order of the top batsmen and bowlers.
 */
package com.milavia.sports.googlie.services.models

import com.milavia.sports.googlie.finishedGame
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.signInAs
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Test

class ResultRulesTest {

    private val creator = FirebaseAuth.uidForPhoneNumber("+15550140001")
    private val invited = FirebaseAuth.uidForPhoneNumber("+15550140002")

    /** The result line as the creator and as the invited user see it. */
    private fun lines(game: Game) = listOf("+15550140001", "+15550140002").map { signInAs(it); game.resultString() }

    @Test
    fun resultLineGivesRunsMarginForTheSideBattingFirstAndWicketsForTheChaser() {
        resetApp()
        val game = finishedGame(creator, invited)
        assertEquals(listOf("You lost by 5 runs", "You won by 5 runs"), lines(game))
        assertEquals(listOf("You won by 7 wickets", "You lost by 7 wickets"), lines(game.copy(teamOneTotalRuns = 46)))
        assertEquals(listOf("Tie", "Tie"), lines(game.copy(teamOneTotalRuns = 45)))
        assertEquals(listOf("You lost by 8 wickets", "You won by 8 wickets"), lines(game.copy(tossWon = false)))
    }

    @Test
    fun topPlayersAreOrderedByRunsAndByWicketsThenBallsBowled() {
        fun player(id: String, runs: Int = 0, wickets: Int = 0, balls: Int = 0) =
            PlayerDetails(id = id, runsScored = runs, wicketsTaken = wickets, ballsBowled = balls)
        val batsmen = listOf(player("a", runs = 5), player("b", runs = 20), player("c", runs = 20), player("d", runs = 7))
        assertEquals("bcda", batsmen.sortedWith(CompareRunsScored).joinToString("") { it.id })
        val bowlers = listOf(player("a", wickets = 1, balls = 6), player("b", wickets = 2, balls = 6),
            player("c", wickets = 1, balls = 12), player("d", balls = 18))
        assertEquals("bcad", bowlers.sortedWith(CompareWicketsTaken).joinToString("") { it.id })
    }
}
