/*
 * Replays the last ball of the latest over on the game screen. It reveals the score and batsman
 * panels, plays the player animation for that ball's runs, refreshes the scoreboard and shows an
 * ad, and only then hands control back through onDone.
 */
package com.milavia.sports.googlie.activities

import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.Game
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun GameActivity.animateLastBall(game: Game, onDone: () -> Unit) {
    if (isFinishing || isDestroyed) return
    findViewById<ConstraintLayout>(R.id.layoutForScoreDetails).visibility = View.VISIBLE
    findViewById<ConstraintLayout>(R.id.layoutForBatsmanDetails).visibility = View.VISIBLE
    // With no last-over data nothing is animated, and onDone fires at once so the game flow does
    // not stall.
    val runsScoredLastOver = runsScoredLastOver(game) ?: run {
        onDone()
        return
    }
    Log.d("GameController - UI", "Animtate the last ball")
    // The final entry is the most recent ball, so [1, 0, 4] plays a four.
    val runsScored = runsScoredLastOver.last()
    playerAnimator?.play(runsScored, isStrikerLeft) {
        CoroutineScope(Dispatchers.IO).launch {
            // Refresh the scoreboard on the main thread, then wait briefly before showing the ad
            CoroutineScope(Dispatchers.Main).launch{
                updateRuns(game)
                updateBatsmanAndBowler(game)
                updateTeamScores(game)
                // Returns the player image to its resting pose, facing the striker's side, once
                // the animation has finished.
                if (isStrikerLeft) {
                    findViewById<AppCompatImageView>(R.id.imgPlayer)
                        .setImageResource(R.drawable.player_default_left)
                } else {
                    findViewById<AppCompatImageView>(R.id.imgPlayer)
                        .setImageResource(R.drawable.player_default)
                }
            }
            // The scoreboard refresh is only posted to the main thread, so this pause gives it
            // time to appear.
            delay(300)
            // onDone waits for the ad flow to report completion.
            showAd(game) {
                onDone()
            }
        }
    }
}
