/*
 * GameController's phases, with both sides of a two-over match played through their own
 * controllers: toss prompts, innings start and end, the batting side's prompts after a wicket
 * and at the over's end, the bowling side's bowler prompt at the over boundary only (not after
 * the innings' last ball), and the end of the game for both. A server call or game write that
 * fails answers its caller once, and quitting a game no longer tracked still answers.
 */
package com.milavia.sports.googlie.services

import com.google.firebase.functions.GameServer
import com.milavia.sports.googlie.OtherSide
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.seedGame
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.storedGame
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class GameControllerTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun phasesAndOverBoundaries() {
        GameServer.random = Random(5)
        val creator = signInAs("+15550120001", "creator_x")
        val invited = signInAs("+15550120002", "invited_y")
        val seeded = seedGame(creator, "creator_x", invited, "invited_y", overs = 2)
        val one = OtherSide(seeded, creator)
        val two = OtherSide(seeded, invited)
        one.join()
        two.join()
        waitUntil("match over") {
            one.bowlIfReady()
            two.bowlIfReady()
            "gameComplete" in one.events && "gameComplete" in two.events
        }
        // The creator won the toss; the invited side made 28 (a wicket on its first ball), and the
        // creator passed it on the tenth ball of the chase.
        val game = storedGame(seeded.id)
        assertEquals(listOf(true, 28, 29, 10), listOf(game.tossWon, game.teamTwoTotalRuns, game.teamOneTotalRuns, game.noOfBallsInTeamOneInnings))
        assertEquals(listOf(
            "You won the toss and bowling first. Pick your bowler.", "startInnings", "Pick your bowler for next over",
            "inningsComplete", "Ready to chase 28 runs in 2 overs ?. Set your batting order", "aggression", "aggression",
            "startInnings", "aggression", "aggression", "gameComplete"
        ), one.events)
        assertEquals(listOf(
            "You lost the toss and will be batting first. Set your batting order.", "aggression", "aggression", "startInnings",
            "Pick your next batsman.", "aggression", "aggression", "aggression", "aggression", "inningsComplete",
            "Ready to defend 28 runs in 2 overs? Pick your bowler", "startInnings", "Pick your bowler for next over", "gameComplete"
        ), two.events)
    }

    @Test
    fun failedCallsAndQuitsAnswerOnce() {
        val side = OtherSide(Game(id = "no-such-game"), signInAs("+15550120003", "lone_side"))
        val answers = mutableMapOf<String, Int>()
        val count = { what: String -> { answers[what] = (answers[what] ?: 0) + 1 } }
        side.controller.quitGame(count("quit untracked"))
        side.controller.joinGame(count("join"))
        side.controller.swipeBook(count("bowl"))
        side.controller.start()
        side.controller.quitGame(count("quit"))
        waitUntil("answers") { answers.size == 4 }
        assertEquals(mapOf("quit untracked" to 1, "join" to 1, "bowl" to 1, "quit" to 1), answers)
    }
}
