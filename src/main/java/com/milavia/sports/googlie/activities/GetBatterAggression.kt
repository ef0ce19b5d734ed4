/*
 * Shows the aggression-level dialog for the batsman and passes the chosen level to onDone. Both
 * steps are skipped once the activity is finishing or destroyed. Returns the dialog.
 */
package com.milavia.sports.googlie.activities

import com.milavia.sports.googlie.dialogs.SetAggressionLevelDialog
import com.milavia.sports.googlie.services.models.PlayerDetails

internal fun GameActivity.getBatterAggression(
        message: String,
        batsman: PlayerDetails,
        onDone: (Float) -> Unit,
) = SetAggressionLevelDialog.newInstance(message, batsman).apply {
    onSettingAggressonLevel = { aggressionLevel ->
        if (!isFinishing && !isDestroyed) {
            onDone(aggressionLevel)
        }
    }
}.also { dialog ->
    if (!isFinishing && !isDestroyed) {
        // show commits asynchronously, so the dialog attaches after this returns.
        dialog.show(supportFragmentManager, "aggression level")
    }
}
