/*
 * Runs one user's side of a two-innings match whose state lives on the server. GameTracker pushes
 * game snapshots into the callback built in start(). A snapshot with new runs is animated, sent
 * through resetAnimation and the bowler check, then handed to onUpdate; any other snapshot goes
 * straight to onUpdate. onUpdate is a state machine driven by wait flags, which joinGame,
 * onTossComplete and readyToStartSecondInnings set and onUpdate clears as the game reports each
 * phase. Choices made through listener prompts go to Firebase callable functions, and their
 * effects come back as later snapshots.
 */
package com.milavia.sports.googlie.services

import android.util.Log
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.services.models.UserProfile
import com.google.firebase.functions.FirebaseFunctions

class GameController(var game: Game, var listener: GameControllerEventListener, var userId: String = UserProfile.currentUser) {

    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance()
    /**
     * Null until start() runs and again after cancel(); quitGame then skips the update but still
     * hides the loader and runs its completion handler.
     */
    private var tracker: GameTracker? = null
    /**
     * Last run lists seen for each team, compared only by size so that a longer list in a snapshot
     * signals a new ball.
     */
    private var teamOneRuns = listOf<String>()
    private var teamTwoRuns = listOf<String>()
    /**
     * Phase flags, set in sequence: waitForToss by joinGame, waitForFirstInningsToStart by
     * onTossComplete, waitForFirstInningsToEnd once the first innings starts,
     * waitForSecondInningsToStart by readyToStartSecondInnings, and waitForGameToEnd once the
     * second innings starts.
     */
    private var waitForToss = false
    private var waitForFirstInningsToStart = false
    private var waitForFirstInningsToEnd = false
    private var waitForSecondInningsToStart = false
    private var waitForGameToEnd = false
    /**
     * Counts scoring updates seen by the bowling user, so over boundaries can be found by modulo;
     * reset to 0 when the second innings starts.
     */
    private var ballsBowled = 0
    /**
     * True while the bowling user is shown a wait for the other side's batsman changes; onUpdate
     * clears it and the wait once the game reports those changes.
     */
    private var waitingForBatsmanChanges = false
    /**
     * Guards against prompting the batting user again for the same state while dialogs or server
     * calls are still pending.
     */
    private var notifiedBattingChanges = false

    /**
     * Stops snapshot delivery; start() builds a new tracker if called again.
     */
    fun cancel() {
        tracker?.stop()
        tracker = null
    }

    fun start() {
        Log.d("GameController", "Game Id --> ${game.id}")
        tracker = GameTracker(game) { game, listening ->
            this.game = game
            if (!listening) {
                // Cancellation is checked before anything else and stops the tracker, so later
                // snapshots for this game are never processed.
                if (this.game.gameCancelled) {
                    listener.gameCancelled()
                    cancel()
                    return@GameTracker
                }

                // For example, stored sizes 3 and 0 against a snapshot with sizes 4 and 0 count as
                // a new ball and take the animated path.
                if (this.game.teamOneRuns.size > teamOneRuns.size || this.game.teamTwoRuns.size > teamTwoRuns.size) {
                    teamOneRuns = this.game.teamOneRuns
                    teamTwoRuns = this.game.teamTwoRuns
                    Log.d("GameController", "${userId} - Update for runs ${game.id}")
                    listener.cancelWait()
                    // After the animation the steps run strictly in sequence: the server's
                    // animation state is reset, the UI gets the game, the bowling user may pick a
                    // new bowler, and only then does onUpdate advance the state.
                    listener.animate(this.game) {
                        if (userId == this.game.currentBattingUser)
                            listener.waitFor("Loading ...")
                        resetAnimation {
                            listener.updateGameObject(this.game)
                            checkAndUpdateBowler {
                                onUpdate()
                            }
                        }
                    }
                } else {
                    Log.d("GameController", "${userId} - Non score update for runs ${game.id} ${game.animateTeamTwo} ${game.animateTeamOne} ")
                    listener.updateGameObject(this.game)
                    // While either animate flag is set, the snapshot only refreshes the UI, so the
                    // state machine does not advance in the middle of an animation.
                    if (!this.game.animateTeamTwo && !this.game.animateTeamOne)
                        onUpdate()
                }
            }
        }
        tracker?.start()
    }

    /**
     * Calls the server's resetAnimation with the game and user ids; the handler runs once whether
     * the call succeeds or fails, so the update chain in start() always continues.
     */
    private fun resetAnimation(completionHandler : () -> Unit) {
        val data = hashMapOf(
                "gameId" to game.id,
                "userId" to userId
        )

        functions
                .getHttpsCallable("resetAnimation")
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }

    /**
     * Checks the phases in a fixed order and returns after the first one it acts on; only when no
     * phase applies does it go on to batsman prompts for the batting user or a wait for the
     * bowling user.
     */
    private fun onUpdate() {
        Log.d("GameController", "${userId} - waiting toss - ${waitForToss}")

        val haveBattingTeamMadeChanges = game.haveBattingTeamMadeChanges
        // A reported change releases the guard so that the next state can prompt again, and ends
        // any wait the bowling user was shown.
        if (haveBattingTeamMadeChanges) {
            notifiedBattingChanges = false
            if (waitingForBatsmanChanges) {
                waitingForBatsmanChanges = false
                listener.cancelWait()
            }
        }

        // A batting user appearing after joinGame means the toss is done; this branch handles it
        // and runs only once, because the flag is cleared.
        if ((game.currentBattingUser != null) && (waitForToss)) {
            Log.d("GameController", "${userId} - Update for toss")
            waitForToss = false
            onTossComplete()
            return
        }

        Log.d("GameController", "${userId} - waitForFirstInningsToStart - ${waitForFirstInningsToStart} ${game.firstInningsStarted}")
        // Returns even when the innings has not started, so nothing below runs during the
        // pre-innings wait.
        if (waitForFirstInningsToStart) {
            Log.d("GameController", "${userId} - waiting to start first innings ${game.firstInningsStarted}")
            if (game.firstInningsStarted) {
                waitForFirstInningsToStart = false
                listener.cancelWait()
                if (game.currentBattingUser == userId)
                    listener.waitFor("Waiting for next ball")
                waitForFirstInningsToEnd = true
                listener.startInnings(game)
            }
            return
        }

        Log.d("GameController", "${userId} - waitForFirstInningsToEnd - ${waitForFirstInningsToEnd} ${game.firstInningsEnded}")
        // Unlike the other phases, this one does not return when the innings has not ended, so
        // ball-by-ball batsman handling below still runs during the first innings.
        if (waitForFirstInningsToEnd) {
            Log.d("GameController", "${userId} - waiting to start first innings ${game.firstInningsEnded}")
            if (game.firstInningsEnded) {
                waitForFirstInningsToEnd = false
                listener.inningsComplete(game)
                return
            }
        }

        Log.d("GameController", "${userId} - waiting to start second innings ${waitForSecondInningsToStart}  ${game.secondInningsStarted}")
        // Also returns while waiting, so the break between innings produces no batsman prompts.
        if (waitForSecondInningsToStart) {
            Log.d("GameController", "${userId} - waiting to start second innings ${game.secondInningsStarted}")
            if (game.secondInningsStarted) {
                waitForSecondInningsToStart = false
                waitForGameToEnd = true
                // The second innings counts overs from zero, so the bowler prompt in
                // checkAndUpdateBowler falls on its own over boundaries.
                ballsBowled = 0
                listener.cancelWait()
                listener.startInnings(game)
                if (game.currentBattingUser == userId)
                    listener.waitFor("Waiting for next ball")
            }
            return
        }

        if (waitForGameToEnd && game.secondInningsEnded) {
            waitForGameToEnd = false
            Log.d("GameController", "${userId} - Game ended ${game.secondInningsEnded}")
            listener.gameComplete(game)
            return
        }

        Log.d("GameController", "${userId} - Notify changes - ${notifiedBattingChanges} ${game.haveBattingTeamMadeChanges} ${game.secondInningsEnded}")
        // The flag is set before any asynchronous prompt, so snapshots that arrive while dialogs
        // are open do not open them again; it is cleared only after the server call completes.
        if (notifiedBattingChanges.not() &&
                game.haveBattingTeamMadeChanges.not()) {
            notifiedBattingChanges = true

            Log.d("GameController", "${userId} - check if batting  ${game.currentBattingUser == userId}")

            if (game.currentBattingUser == userId) {
                val bothBatsmenSet = game.batsmanStriker != null && game.batsmanNonStriker != null

                Log.d("GameController", "${userId} - Notify changes -> Batting ${bothBatsmenSet} ")

                // Both batsmen are at the crease, so the user sets an aggression for the striker,
                // then for the non-striker, and both are sent together.
                if (game.batsmanStriker != null && game.batsmanNonStriker != null) {
                    Log.d("GameController", "${userId} - Setting aggression -> Batting")

                    val displayStriker = game.batsmanStriker?.safedisplayName()
                    listener.getBatterAggression("How aggressive would you want ${displayStriker} to be ?",
                            game.batsmanStriker!!, game) { aggression ->

                        val displayNonStriker = game.batsmanNonStriker?.safedisplayName()
                        listener.getBatterAggression("How aggressive would you want ${displayNonStriker} to be ?",
                                game.batsmanNonStriker!!, game) { nonStrikerAggression ->

                            listener.showLoader()

                                callUpdateBatsman(game.batsmanStriker!!, game.batsmanNonStriker!!, aggression,
                                        nonStrikerAggression) {
                                    listener.hideLoader()
                                    notifiedBattingChanges = false
                                }
                            }
                        }
                }

                // A missing end means a wicket fell: the user picks a replacement and then sets
                // aggression for both batsmen.
                if (game.batsmanStriker == null || game.batsmanNonStriker == null) {
                    Log.d("GameController", "${userId} - One of the batsman out")

                    val title = "Pick your next batsman."
                    listener.pickBatsman(title, game) { batsman ->

                        // The picked batsman takes the empty end.
                        val battingTeamBatsman: PlayerDetails?
                        val otherBattingTeamBatsman: PlayerDetails?
                        if (game.batsmanStriker == null) {
                            // For example, with the striker null the picked player becomes the
                            // striker and the current non-striker stays; with the non-striker null
                            // the striker stays and the pick becomes the non-striker.
                            battingTeamBatsman = batsman
                            otherBattingTeamBatsman = game.batsmanNonStriker
                        } else {
                            battingTeamBatsman = game.batsmanStriker
                            otherBattingTeamBatsman = batsman
                        }

                        val displayName = battingTeamBatsman!!.safedisplayName()

                        listener.getBatterAggression("How aggressive would you want ${displayName} to be ?",
                                battingTeamBatsman, game) { aggression ->

                            val nonDisplayName = otherBattingTeamBatsman!!.safedisplayName()
                            listener.getBatterAggression("How aggressive would you want ${nonDisplayName} to be ?",
                                    otherBattingTeamBatsman, game) { nonStrikerAggression ->

                                listener.showLoader()

                                    callUpdateBatsman(battingTeamBatsman, otherBattingTeamBatsman, aggression, nonStrikerAggression) {
                                        notifiedBattingChanges = false
                                        listener.hideLoader()
                                    }
                                }
                            }
                    }
                }
            } else {
                // This user is bowling and must wait for the batting user's changes; the message
                // is shown only once a batting user exists.
                waitingForBatsmanChanges = true
                if (game.currentBattingUser != null) {
                    listener.waitFor("Wait for ${game.otherTeamName()} team to make changes")
                }
            }
        }

        // The batting user always ends the update on this wait message, which is shown after any
        // prompts opened above.
        if (game.currentBattingUser == userId) {
            listener.waitFor("Waiting for next ball")
        }
    }

    /**
     * The flag is set before any prompt so that snapshots arriving while the user is choosing go
     * to the innings-start branch of onUpdate. The batting user sets an order and the aggression
     * of the first two batsmen; the other user picks a bowler. Both paths send
     * readyToStartFirstInnings.
     */
    private fun onTossComplete() {
        listener.cancelWait()
        waitForFirstInningsToStart = true
        if (game.currentBattingUser == userId) {
            listener.setBattingOrder("You lost the toss and will be batting first. Set your batting order.", game) { battingOrder ->

                listener.getBatterAggression("How aggressive would you want ${battingOrder[0].safedisplayName()} to be ?",
                        battingOrder[0], game) { aggression ->

                    listener.getBatterAggression("How aggressive would you want ${battingOrder[1].safedisplayName()} to be ?",
                            battingOrder[1], game) { nonStrikerAggression ->

                        listener.waitFor("Waiting for game to begin ...")
                        callReadyToStart(true, battingOrder[0], battingOrder[1], aggression, nonStrikerAggression) {

                        }
                    }
                }
            }
        } else {
            listener.pickBowler("You won the toss and bowling first. Pick your bowler.", game) { bowler ->

                listener.waitFor("Waiting for game to begin ...")
                callReadyToStart(true, bowler) {

                }
            }
        }
    }

    /**
     * Meant to be called after inningsComplete. The user matched by currentBattingUser gets the
     * bowling prompt and the other user gets the batting-order prompt, so the two roles swap for
     * the second innings.
     */
    fun readyToStartSecondInnings() {
        waitForSecondInningsToStart = true
        Log.d("GameController", "${userId} - Ready to start second innings")
        if (game.currentBattingUser == userId) {
            Log.d("GameController", "${userId} - Bowling in second innings")
            val title = "Ready to defend ${game.yourRuns(userId)} runs in ${game.numberOfOvers} overs? Pick your bowler"
            listener.pickBowler(title, game) { bowler ->
                listener.waitFor("Waiting for game to begin ...")
                callReadyToStart(false, bowler) {

                }
            }
        } else {
            Log.d("GameController", "${userId} - Batting in second innings")
            val title = "Ready to chase ${game.otherTeamRuns(userId)} runs in ${game.numberOfOvers} overs ?. Set your batting order"
            listener.setBattingOrder(title, game) { battingOrder ->

                listener.getBatterAggression("How aggressive would you want ${battingOrder[0].safedisplayName()} to be ?",
                        battingOrder[0], game) { aggression ->

                    listener.getBatterAggression("How aggressive would you want ${battingOrder[1].safedisplayName()} to be ?",
                            battingOrder[1], game) { nonStrikerAggression ->

                        listener.waitFor("Waiting for game to begin ...")
                        callReadyToStart(false, battingOrder[0], battingOrder[1], aggression, nonStrikerAggression) {

                        }
                    }
                }
            }
        }
    }

    /**
     * The bowler variant of the ready call: it uses the same server function names as the batting
     * variant and sends only the bowler id; isFirstInnings selects the innings.
     */
    private fun callReadyToStart(isFirstInnings: Boolean, bowler: PlayerDetails, completionHandler: () -> Unit) {
        val data = hashMapOf(
                "gameId" to game.id,
                "userId" to userId,
                "bowler" to bowler.id
        )

        val methodName = if (isFirstInnings) {
            "readyToStartFirstInnings"
        } else {
            "readyToStartSecondInnings"
        }

        functions
                .getHttpsCallable(methodName)
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }

    /**
     * A null bowler sends a null id in the payload.
     */
    private fun callUpdateBowler(bowler: PlayerDetails?, completionHandler: () -> Unit) {
        val data = hashMapOf(
                "gameId" to game.id,
                "userId" to userId,
                "bowler" to bowler?.id
        )

        functions
                .getHttpsCallable("updateBowler")
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }

    /**
     * Sends both batsmen and their aggression values; null players become null ids.
     */
    private fun callUpdateBatsman(striker: PlayerDetails?, nonStriker: PlayerDetails?,
                                             aggression: Float?, nonStrikerAggression: Float?, completionHandler: () -> Unit) {
        val data = hashMapOf(
                "gameId" to game.id,
                "userId" to userId,
                "striker" to striker?.id,
                "nonStriker" to nonStriker?.id,
                "aggression" to aggression,
                "nonStrikerAggression" to nonStrikerAggression
        )

        functions
                .getHttpsCallable("updateBatsman")
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }

    /**
     * The batting variant of the ready call: the first two entries of the batting order become
     * striker and non-striker.
     */
    private fun callReadyToStart(isFirstInnings: Boolean, striker: PlayerDetails, nonStriker: PlayerDetails,
                                             aggression: Float, nonStrikerAggression: Float, completionHandler: () -> Unit) {
        val data = hashMapOf(
                "gameId" to game.id,
                "userId" to userId,
                "striker" to striker.id,
                "nonStriker" to nonStriker.id,
                "aggression" to aggression,
                "nonStrikerAggression" to nonStrikerAggression
        )

        val methodName = if (isFirstInnings) {
            "readyToStartFirstInnings"
        } else {
            "readyToStartSecondInnings"
        }

        functions
                .getHttpsCallable(methodName)
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }

    /**
     * Asks the server to predict and update the game by id alone, with no user id sent.
     */
    private fun callPredict(completionHandler: () -> Unit) {
        val data = hashMapOf(
                "gameId" to game.id
        )

        // Only the local copy is marked; the next tracker snapshot replaces this object, so the
        // marks hold only until then.
        game.animateTeamOne = true
        game.animateTeamTwo = true

        functions
                .getHttpsCallable("predictAndUpdate")
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }

    /**
     * Only the bowling user is asked for a new bowler. For example, with 6 balls per over and 2
     * overs, ball 6 prompts, and ball 12 does not, because 12 is not below 12.
     */
    private fun checkAndUpdateBowler(completionHandler: () -> Unit) {
        if (game.currentBattingUser == userId) {
            completionHandler()
            return
        }

        ballsBowled += 1
        // True when the game is over or between innings, which suppresses the end-of-over prompt
        // at those points.
        val isLastInningsCompleted = game.gameComplete || (game.firstInningsEnded && !game.secondInningsStarted)
        if (ballsBowled%game.ballsPerOver == 0 && ballsBowled != 0 && ballsBowled < game.numberOfOvers * game.ballsPerOver && !isLastInningsCompleted) {

            listener.pickBowler("Pick your bowler for next over", game) { bowler ->
                listener.showLoader()
                callUpdateBowler(bowler) {
                    listener.hideLoader()
                    completionHandler()
                }
            }
        } else {
            completionHandler()
        }
    }

    /**
     * Writes gameCancelled through the tracker; every client tracking the game then takes the
     * cancellation branch in start().
     */
    fun quitGame(completionHandler: () -> Unit) {
        val data: MutableMap<String, Any> = mutableMapOf()
        data["gameCancelled"] = true

        listener.showLoader()
        tracker?.update(data) {
            listener.hideLoader()
            completionHandler()
        } ?: run {
            listener.hideLoader()
            completionHandler()
        }
    }

    /**
     * A thin public entry to callPredict, passing the handler through.
     */
    fun swipeBook(completionHandler: () -> Unit) {
        callPredict(completionHandler)
    }

    /**
     * The wait message is shown and waitForToss is set before the server call, so the first
     * snapshot that names a batting user runs onTossComplete.
     */
    fun joinGame(completionHandler: () -> Unit) {
        listener.waitFor("Waiting for ${game.otherTeamName()} to join.")
        val data = hashMapOf(
                "gameId" to game.id,
                "userId" to userId
        )
        waitForToss = true
        functions
                .getHttpsCallable("joinGame")
                .call(data)
                .addOnFailureListener {
                    completionHandler()
                }
                .addOnSuccessListener {
                    completionHandler()
                }
    }
}
