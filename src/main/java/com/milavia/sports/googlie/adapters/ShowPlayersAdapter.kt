/*
 * Lists every player in the given team as a player_cell row and reports taps through
 * clickListener. Each bind hands the cell's content to Utils.updateDataWithPlayerCell, passing
 * true only for the row at position 0. It then installs a click listener tied to that row's
 * player.
 */
package com.milavia.sports.googlie.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.utility.Utils

class ShowPlayersAdapter(val context: Context,
                         private val team: List<PlayerDetails>,
                         val clickListener: (PlayerDetails) -> Unit)
    : RecyclerView.Adapter<ShowPlayersAdapter.ShowPlayersViewHolder>() {

    override fun getItemCount(): Int {
        return team.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPlayersViewHolder {
        return ShowPlayersViewHolder(LayoutInflater.from(context).inflate(R.layout.player_cell, parent, false))
    }

    override fun onBindViewHolder(holder: ShowPlayersViewHolder, position: Int) {
        holder.bind(context, position, team[position], clickListener)
    }

    class ShowPlayersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context,
                 position: Int,
                 player: PlayerDetails,
                 clickListener: (PlayerDetails) -> Unit) {
            Utils.updateDataWithPlayerCell(context, itemView, position == 0, player)
            // Replaced on every bind, so a recycled cell reports the player it currently shows,
            // not the one it was first bound to.
            itemView.setOnClickListener {
                clickListener(player)
            }
        }
    }
}
