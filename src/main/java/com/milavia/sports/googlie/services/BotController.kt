/*
 * Plays the computer side of a game as a GameController listener under a fixed user id. start
 * builds and joins a controller on an IO coroutine. The controller then calls back in, and the bot
 * answers batting, batsman and bowler picks at once from teamTwo. Bowling runs as a
 * self-rescheduling timer that polls game flags. It only bowls once animate has reported the
 * previous delivery. Innings completion, cancellation and game completion all stop that timer.
 */
package com.milavia.sports.googlie.services

import android.util.Log
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BotController(var game: Game) : GameControllerEventListener {

    private val userId = "Googlie"
    internal var gameController: GameController? = null
    @Volatile
    private var timer: TimerTask? = null
    /**
     * This flag is cleared when a ball is bowled and set again in animate, so each delivery waits
     * for the last one's result.
     */
    internal var gotBowlResult = true
    override fun updateGameObject(game: Game) {
        this.game = game
    }

    fun start() {
        // After a 500 ms delay, it creates the controller with this bot as the listener and joins
        // with an empty completion.
        CoroutineScope(Dispatchers.IO).launch {
            kotlinx.coroutines.delay(500)
            gameController = GameController(game, this@BotController, userId)
            gameController?.start()
            gameController?.joinGame {
            }
        }
    }

    override fun gameCancelled() {
        gameController?.cancel()
        gameController = null
        cancelTimer()
    }

    override fun showLoader() {
    }

    override fun hideLoader() {
    }

    override fun waitFor(message: String) {
    }

    override fun cancelWait() {
    }

    override fun startInnings(game: Game) {
        cancelTimer()
        // It bowls only when the bot is not batting, so no timer starts for its own batting
        // innings.
        if (game.currentBattingUser != userId) {
            bowl()
        }
    }

    // Polls until the batting side is ready, then bowls the next ball
    internal fun bowl(duration: Long = 200) {
        // Cancelling the pending task first keeps at most one bowling timer scheduled.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        // Each call starts a new non-daemon Timer thread that runs the task once after duration
        // ms and then ends.
        val poll = Timer("BotBowler", false)
        timer = poll.schedule(duration) {
            poll.cancel()
            Log.d("BotController", "Timer Invoked : " + game.haveBattingTeamMadeChanges + " " + game.animateTeamTwo + " " + game.animateTeamOne + " " + gotBowlResult + " ")
            // Example: if animateTeamOne is still true from the last ball, the check fails and
            // polling repeats every 200 ms until the flags clear.
            if (game.haveBattingTeamMadeChanges && !game.animateTeamTwo && !game.animateTeamOne && gotBowlResult) {
                gotBowlResult = false
                // The flags are set before swipeBook so that overlapping polls wait, and
                // swipeBook's completion schedules the next poll.
                game.animateTeamOne = true
                game.animateTeamTwo = true
                // A task that cancelTimer has dropped schedules nothing more.
                gameController?.swipeBook {
                    if (timer === this) bowl(200)
                }
            } else if (timer === this) {
                bowl()
            }
        }
    }

    override fun updateScore(game: Game) {

    }

    override fun setBattingOrder(message: String, revisedGame: Game, onDone: (battingOrder: List<PlayerDetails>) -> Unit) {
        // It hands back the stored teamTwo unchanged and ignores revisedGame.
        onDone(game.teamTwo)
    }

    override fun pickBatsman(message: String, revisedGame: Game, onDone: (PlayerDetails) -> Unit) {
        // It picks the first teamTwo player who is not out and not at either crease; if no one
        // qualifies, onDone is never called.
        game.teamTwo.forEach { playerDetails ->
            if (!playerDetails.out && playerDetails.id != game.batsmanStriker?.id && playerDetails.id != game.batsmanNonStriker?.id) {
                onDone(playerDetails)
                return
            }
        }
    }

    override fun bowlNextBall() {

    }

    override fun pickBowler(message: String, revisedGame: Game, onDone: (bowler: PlayerDetails) -> Unit) {
        // It scans teamTwo from the end and takes the first player who is not the current bowler.
        game.teamTwo.reversed().forEach { playerDetails ->
            if (playerDetails.id != game.currentBowler?.id) {
                onDone(playerDetails)
                return
            }
        }
    }

    override fun getBatterAggression(message: String, batsman: PlayerDetails, revisedGame: Game, onDone: (aggression: Float) -> Unit) {
        onDone(0.8f)
    }

    override fun animate(game: Game, onDone: () -> Unit) {
        gotBowlResult = true
        onDone()
    }

    override fun inningsComplete(game: Game) {
        cancelTimer()
        // It tells the controller it is ready for the second innings immediately.
        gameController?.readyToStartSecondInnings()
    }

    override fun gameComplete(game: Game) {
        cancelTimer()
        gameController?.cancel()
        this.gameController = null
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }
}
