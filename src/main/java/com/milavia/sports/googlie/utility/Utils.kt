/*
 * Shared helpers for screens and lists: the invite link for a game, a network check, a plain
 * alert, and filling a player_cell row with a player or as an empty slot. The invite link has the
 * path /game/<id>, which the loadInviteIfAny methods read back.
 */
package com.milavia.sports.googlie.utility

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.PlayerDetails

object Utils {

    fun inviteLinkForGame(gameId: String): String {
        return "https://quizgame.example/game/$gameId"
    }

    fun isNetworkAvailable(application: Application): Boolean {
        val connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun showAlertDialog(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Every view is set on each call, because rows are recycled; the first row is drawn in the
     * selected colour.
     */
    fun updateDataWithPlayerCell(
        context: Context, cell: View, isFirstRow: Boolean, player: PlayerDetails
    ) {
        cell.setBackgroundResource(
            if (isFirstRow) R.color.team_list_selected_color else R.color.team_list_color
        )
        cell.findViewById<TextView>(R.id.txtPlayerName).text = player.safedisplayName()
        cell.findViewById<TextView>(R.id.txtPlayerRole).text = player.role
        cell.findViewById<TextView>(R.id.txtPlayerCountry).text = player.country
    }

    fun updateAsEmptyCell(context: Context, cell: View) {
        cell.setBackgroundResource(R.color.team_list_color)
        cell.findViewById<TextView>(R.id.txtPlayerName).text = "Tap to add a player"
        cell.findViewById<TextView>(R.id.txtPlayerRole).text = ""
        cell.findViewById<TextView>(R.id.txtPlayerCountry).text = ""
    }
}
