/*
 * Job 15, history: the user's finished games, newest first, each with its result, opponent, both
 * scores and date; only other users' games, unfinished and broken entries are left out. A won
 * game opens the certificate, any other (a tie included) the result screen.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.ALICE
import com.milavia.sports.googlie.BOB
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.aliceAndBob
import com.milavia.sports.googlie.day
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.rowsOf
import com.milavia.sports.googlie.seedBrokenGames
import com.milavia.sports.googlie.seedGame
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat

/**
 * Checks that the history screen lists only this user's finished games, newest first. finished()
 * builds games with the creator as team one and the invitee as team two. team() sets how many
 * players are out, which gives the wicket count after each score. openHistory starts a fresh
 * screen and waits for rows. Because a row tap finishes the screen, the second click needs a new
 * screen. names must be filled before finished() is called.
 */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Before
    fun setUp() = resetApp()

    /**
     * Eleven players, the first `out` of them marked out; so team(1) shows one wicket and team(2)
     * shows two after the slash in a score.
     */
    private fun team(out: Int) = List(11) { PlayerDetails(id = "p$it", out = it < out) }

    /**
     * Maps a uid to its display name for finished(). Every creator must be present because of !!,
     * while an invitee with no entry falls back to the uid itself.
     */
    private val names = mutableMapOf<String, String>()

    /**
     * With ended = false both completion flags stay false, which is how the unfinished game is
     * built.
     */
    private fun finished(creator: String, invited: String, runs: Int, otherRuns: Int, date: Int, number: String,
                         ended: Boolean = true) = Game(creator = creator, invited = invited,
        creatorName = names[creator]!!, invitedName = names[invited] ?: invited,
        teamOneUser = creator, teamTwoUser = invited, teamOneTotalRuns = runs, teamTwoTotalRuns = otherRuns,
        teamOne = team(1), teamTwo = team(2), createdDate = day(date), displayNumber = number,
        gameComplete = ended, secondInningsEnded = ended)

    /**
     * Starts a new history screen and waits for at least one row; the progress bar must be hidden
     * by then.
     */
    private fun openHistory(): Pair<HistoryActivity, List<View>> {
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.mRecyclerViewHistory)
        waitUntil("history loaded") { list.adapter!!.itemCount > 0 }
        assertEquals(View.GONE, history.findViewById<View>(R.id.progressBar).visibility)
        return history to rowsOf(list)
    }

    private fun texts(row: View) = listOf(R.id.tvMatchNumber, R.id.tvMatchStatus, R.id.tvOpponentName,
        R.id.tvOpponentScore, R.id.tvYourScore, R.id.tvCreatedDate).map { row.findViewById<TextView>(it).text.toString() }

    @Test
    fun job15HistoryListsFinishedGamesAndOpensCertificateOrResult() {
        val (alice, bob) = aliceAndBob()
        names += mapOf(alice to ALICE, bob to BOB)
        // The games seeded here are a win (50 against 41), a tie, a loss with alice as team two,
        // an unfinished game, a game between bob and carol, and broken entries. Only the first
        // three may be listed.
        seedGame("won", finished(alice, bob, 50, 41, 1, "G-1"))
        seedGame("tied", finished(alice, bob, 45, 45, 2, "G-2"))
        seedGame("lost", finished(bob, alice, 60, 30, 3, "G-3"))
        seedGame("unfinished", finished(alice, bob, 10, 0, 4, "G-4", ended = false))
        seedGame("others", finished(bob, "carol", 10, 0, 5, "G-5"))
        seedBrokenGames(alice)

        val (history, rows) = openHistory()
        val date = SimpleDateFormat("d MMM yyyy HH:mm:ss")
        // Scores are shown from alice's side. In G-3 she is team two, so her score is 30/2 and
        // bob's is 60/1; in G-1 she is team one, so hers is 50/1.
        assertEquals(listOf(
            listOf("G-3", "You lost", "Opponent Name: $BOB", "Opponent Score: 60/1", "Your Score: 30/2", date.format(day(3))),
            listOf("G-2", "Tie", "Opponent Name: $BOB", "Opponent Score: 45/2", "Your Score: 45/1", date.format(day(2))),
            listOf("G-1", "You won", "Opponent Name: $BOB", "Opponent Score: 41/2", "Your Score: 50/1", date.format(day(1)))
        ), rows.map { texts(it) })

        // The tapped row must both finish the history screen and start the next one, which is
        // returned for checking.
        fun opened(history: HistoryActivity, row: View): Intent {
            row.performClick()
            assertTrue(history.isFinishing)
            return shadowOf(history).nextStartedActivity
        }
        val certificate = opened(history, rows[2])
        assertEquals(CertificateActivity::class.java.name, certificate.component!!.className)
        assertEquals("won", certificate.getParcelableExtra<Game>("game")!!.id)
        // The first screen finished on its tap, so the tie row is tapped on a freshly opened
        // screen.
        val (again, rowsAgain) = openHistory()
        val result = opened(again, rowsAgain[1])
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("tied", result.getParcelableExtra<Game>("game")!!.id)
    }
}
