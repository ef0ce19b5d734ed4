/*
 * Shows a batsman-picking dialog for the given game on the main thread and passes the player list
 * chosen in it to onDone.
 */
package com.milavia.sports.googlie.activities

import com.milavia.sports.googlie.dialogs.PickBatsmanDialog
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun GameActivity.showBattingOrder(message: String, revisedGame: Game, onDone: (List<PlayerDetails>) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        val alert = PickBatsmanDialog.newInstance(message, true, revisedGame)
        // Both the callback and the showing of the dialog are skipped once the activity is
        // finishing or destroyed, so onDone is never run for a closed screen.
        alert.onPlayerOrderSelected = { listOfPlayerDetails ->
            if (!isFinishing && !isDestroyed)
                onDone.invoke(listOfPlayerDetails)
        }
        if (!isFinishing && !isDestroyed) {
            alert.showNow(supportFragmentManager, "next batsman")
        }
    }
}
