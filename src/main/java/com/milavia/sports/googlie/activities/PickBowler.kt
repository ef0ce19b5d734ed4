/*
 * Opens NextPlayerDialog in bowler mode (flag false) for the revised game and passes the selected
 * player to onDone. Nothing is shown or delivered once the activity is finishing or destroyed.
 */
package com.milavia.sports.googlie.activities

import com.milavia.sports.googlie.dialogs.NextPlayerDialog
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails

internal fun GameActivity.showPickBowler(
    message: String,
    revisedGame: Game,
    onDone: (PlayerDetails) -> Unit
) = NextPlayerDialog.newInstance(
    message, false, revisedGame
).apply {
    onPlayerSelected = { player ->
        if (!isFinishing && !isDestroyed) {
            onDone(player)
        }
    }
}.also { dialog ->
    if (!isFinishing && !isDestroyed) {
        // showNow commits synchronously, so the dialog is attached before the dialog is returned.
        dialog.showNow(supportFragmentManager, "next bowler")
    }
}
