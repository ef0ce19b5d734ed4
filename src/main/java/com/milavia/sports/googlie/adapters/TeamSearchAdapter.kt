/*
 * Shows every player in playersList as a player_cell row and hands the tapped player to
 * clickListener. playersList is read again on each count and bind, so assigning a new list changes
 * what is shown once RecyclerView is told to refresh. Nothing in this class calls a notify method.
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

class TeamSearchAdapter(val context: Context,
                        var playersList: List<PlayerDetails>,
                        private val clickListener: (PlayerDetails) -> Unit)
                        : RecyclerView.Adapter<TeamSearchAdapter.TeamSearchViewHolder>() {

    override fun getItemCount(): Int {
        return playersList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamSearchViewHolder {
        return TeamSearchViewHolder(LayoutInflater.from(context).inflate(R.layout.player_cell, parent, false))
    }

    override fun onBindViewHolder(holder: TeamSearchViewHolder, position: Int) {
        holder.bind(context, playersList[position], clickListener)
    }

    class TeamSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context,
                 player: PlayerDetails,
                 clickListener: (PlayerDetails) -> Unit) {
            Utils.updateDataWithPlayerCell(context, itemView, false, player)
            // Set on each bind so a recycled row always reports the player currently bound to it.
            itemView.setOnClickListener {
                clickListener(player)
            }
        }
    }
}
