/*
 * Back-press handler that quits through the controller, clears it and then calls
 * accessOnBackPressed; with no controller, nothing happens.
 */
package com.milavia.sports.googlie.activities

internal class BackPressedQuit(private val activity: GameActivity) : () -> Unit {
    override fun invoke() {
        activity.gameController?.quitGame {
            with(activity) {
                gameController = null
                accessOnBackPressed()
            }
        }
    }
}
