/*
 * Job 10, play a match: from the game screen (after the team list returns OK) a one-over match is
 * played to its end, the user setting the batting order, each batsman's aggression and the bowler
 * through the dialogs and tapping the book to bowl, against the computer and against another user
 * whose side runs through its own GameController; a win opens the certificate, else the result.
 * The frames leave no timer threads behind, and the closed screen no longer follows the game. A
 * player prompt left unanswered counts down and picks the first player offered.
 */
package com.milavia.sports.googlie.activities

import android.os.Looper
import android.widget.TextView
import com.google.firebase.functions.GameServer
import com.milavia.sports.googlie.OtherSide
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.dialogs.NextPlayerDialog
import com.milavia.sports.googlie.gameScreen
import com.milavia.sports.googlie.openGame
import com.milavia.sports.googlie.playMatch
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedGame
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.storedGame
import com.milavia.sports.googlie.waitUntil
import com.milavia.sports.googlie.services.models.Game
import org.junit.Assert.assertEquals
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
 * Drives a whole match through the game screen under Robolectric, using helpers from the test
 * package. playAndCheck opens a seeded game, lets playMatch answer every prompt, then reads the
 * stored game back and checks it against what the screen recorded. Each test sets
 * GameServer.random to a fixed seed before seeding, so the toss, the runs and the prompts repeat,
 * and the totals asserted belong to that seed. The two-user tests build an OtherSide for the
 * creator and call join before the screen opens. The countdown test moves the main looper forward
 * by hand to reach the timeout.
 */
@RunWith(RobolectricTestRunner::class)
class PlayMatchTest {

    @Before
    fun setUp() = resetApp()

    /** Plays the match on the screen to its end and checks what the screen showed on the way. */
    private fun playAndCheck(seeded: Game, other: OtherSide? = null): Pair<Game, List<String>> {
        val screen = openGame(seeded)
        val played = playMatch(screen, other)
        // The game is read back from storage after play, so the checks below test what was written
        // rather than what the screen holds.
        val game = storedGame(seeded.id)
        println("Prompts: ${played.prompts}\nScores: ${played.scores}\nRuns ${game.teamOneRuns} / ${game.teamTwoRuns}")
        assertTrue(game.gameComplete && played.frames.size > 100)
        // For each team, every prefix of its per-ball runs up to six balls must appear among the
        // circle texts as one joined string. For runs [1, 4, 0] the strings 1, 14 and 140 are
        // checked. A team with no balls gives the range 1..0, which checks nothing.
        for (runs in listOf(game.teamOneRuns, game.teamTwoRuns)) for (k in 1..minOf(6, runs.size)) {
            assertTrue("over circles show ${runs.take(k)}", runs.take(k).joinToString("") in played.circles)
        }
        // The side batting at the end is the chasing side. If the creator is batting, team one's
        // total and players are used, otherwise team two's.
        val chasing = if (game.currentBattingUser == game.creator) game.teamOneTotalRuns to game.teamOne else game.teamTwoTotalRuns to game.teamTwo
        // The last score line must end with the total, a dash, the count of out players and two
        // spaces, for example 8 - 2 followed by two spaces.
        assertTrue(played.scores.last().endsWith("${chasing.first} - ${chasing.second.count { it.out }}  "))
        // draggedToTop is the player playMatch moved to the top of the batting order, and the
        // stored copy of that player must be marked batted. The !! fails the test if no drag was
        // recorded.
        assertTrue("the dragged opener faced the first ball", game.yourTeam().single { it.id == played.draggedToTop!!.id }.batted)
        // The pause gives frame timer threads time to end before the thread list is read. Any
        // thread still named UpdateServices fails the check.
        Thread.sleep(200)
        assertTrue("frame timers ended", Thread.getAllStackTraces().keys.none { it.name == "UpdateServices" })
        // A tie counts as not won, so a tie expects ResultActivity.
        val won = game.yourRuns() > game.otherTeamRuns()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals((if (won) CertificateActivity::class else ResultActivity::class).java.name, next.component!!.className)
        // Returns the stored game together with the prompts, so each test can assert its own
        // totals and wording.
        return game to played.prompts
    }

    @Test
    fun userBatsFirstAndBeatsTheComputer() {
        // With seed 39 the user loses the toss and bats first against the bot. The 13 and 8 totals
        // and the prompt list below hold for this seed.
        GameServer.random = Random(39)
        val uid = signInAs("+15550100001", "cover_drive")
        val (game, prompts) = playAndCheck(seedGame(uid, "cover_drive", "Googlie", "Googlie", playWithBot = true))
        assertEquals(listOf(13, 8), listOf(game.teamOneTotalRuns, game.teamTwoTotalRuns))
        // The expected order is two aggression questions for the openers, one next-batsman pick
        // after a wicket, aggression for the new pair, and then the switch to bowling to defend
        // 13.
        assertEquals(listOf(
            "You lost the toss and will be batting first. Set your batting order.",
            "How aggressive would you want S Kothival to be ?", "How aggressive would you want T Velkar to be ?",
            "Pick your next batsman.",
            "How aggressive would you want N Brahmadatt to be ?", "How aggressive would you want T Velkar to be ?",
            "Ready to defend 13 runs in 1 overs? Pick your bowler"
        ), prompts)
    }

    @Test
    fun invitedUserBowlsFirstAndLosesToTheCreator() {
        // With seed 9 the invited user wins the toss and bowls first, while the creator's side is
        // played by OtherSide.
        GameServer.random = Random(9)
        val creator = signInAs("+15550100002", "late_cutter")
        val uid = signInAs("+15550100003", "square_leg")
        val seeded = seedGame(creator, "late_cutter", uid, "square_leg")
        val other = OtherSide(seeded, creator)
        other.join()
        val (game, prompts) = playAndCheck(seeded, other)
        assertEquals(listOf(10, 8), listOf(game.teamOneTotalRuns, game.teamTwoTotalRuns))
        assertEquals("You won the toss and bowling first. Pick your bowler.", prompts.first())
        assertTrue("Pick your next batsman." in prompts)
        // Among the creator side's innings events, the first two must be a start followed by a
        // completion, and its very last event must be gameComplete.
        assertEquals(listOf("startInnings", "inningsComplete"), other.events.filter { it == "startInnings" || it == "inningsComplete" }.take(2))
        assertEquals("gameComplete", other.events.last())

        // The game screen is torn down before the creator quits. An unchanged toast count
        // afterwards shows the closed screen no longer reacts to the game.
        gameScreen.pause().stop().destroy()
        val toasts = ShadowToast.shownToastCount()
        other.controller.quitGame { }
        // Waits until the cancellation is stored, so the toast count is compared only after the
        // screen has had a chance to react.
        waitUntil("quit written") { storedGame(seeded.id).gameCancelled }
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun unansweredBowlerPromptCountsDownAndPicksTheFirstPlayer() {
        // Uses the same seed as the two-user test, so the invited user again bowls first and is
        // shown the bowler prompt.
        GameServer.random = Random(9)
        val creator = signInAs("+15550100004", "gully_fielder")
        val uid = signInAs("+15550100005", "point_fielder")
        val seeded = seedGame(creator, "gully_fielder", uid, "point_fielder")
        OtherSide(seeded, creator).join()
        val screen = openGame(seeded)
        // Finds the countdown text inside the open NextPlayerDialog. It yields null once that
        // dialog has gone.
        val timeLeft = { screen.supportFragmentManager.fragments.firstOrNull { it is NextPlayerDialog }?.view?.findViewById<TextView>(R.id.txtTimeLeft) }
        waitUntil("bowler asked") { timeLeft() != null }
        // Main-looper time is advanced by hand, and five seconds must bring the displayed count to
        // 24.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("24 secs", timeLeft()!!.text.toString())
        // Another 26 seconds, 31 in all, runs past the end of the countdown. The dialog must then
        // close with a bowler chosen without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26))
        waitUntil("bowler picked") { storedGame(seeded.id).currentBowler != null && timeLeft() == null }
        // The automatic choice must be the last player of the seeded teamTwo.
        assertEquals(seeded.teamTwo.last().id, storedGame(seeded.id).currentBowler!!.id)
    }
}
