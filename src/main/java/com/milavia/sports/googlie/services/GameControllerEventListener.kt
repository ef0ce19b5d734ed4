/*
 * Declares the callbacks a game controller uses to drive its screen: loader and wait states, score
 * and animation updates, innings and game lifecycle events, and prompts that ask for a bowler, a
 * batsman, a batting order or batter aggression.
 */
package com.milavia.sports.googlie.services

import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails

interface GameControllerEventListener {

    fun showLoader()

    fun hideLoader()

    fun cancelWait()

    fun waitFor(message: String)

    fun updateScore(game: Game)

    fun animate(game: Game, onDone:()->Unit)

    fun bowlNextBall()

    fun gameComplete(game: Game)

    fun gameCancelled()

    fun updateGameObject(game: Game)

    fun startInnings(game: Game)

    fun inningsComplete(game: Game)

    /**
     * Each prompt calls onDone only once a choice is made, so the value it passes is never null.
     */
    fun pickBowler(message: String, revisedGame: Game, onDone: (PlayerDetails)->Unit)

    fun pickBatsman(message: String, revisedGame: Game, onDone: (PlayerDetails)->Unit)

    fun setBattingOrder(message: String, revisedGame: Game, onDone: (List<PlayerDetails>)->Unit)

    fun getBatterAggression(message: String, batsman: PlayerDetails, revisedGame: Game, onDone: (Float)->Unit)
}
