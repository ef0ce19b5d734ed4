/*
 * Shows exactly eleven player_cell slots filled from team in order, and draws any slot past the
 * end of the list as an empty cell. Taps go through the same clickListener, which receives the
 * slot's player or null for an empty slot.
 */
package com.milavia.sports.googlie.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.MAX_PLAYERS_PER_MATCH
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.utility.Utils

class TeamListAdapater(val context: Context,
                         private val team: List<PlayerDetails>,
                         val clickListener: (PlayerDetails?) -> Unit)
    : RecyclerView.Adapter<TeamListAdapater.TeamSelectionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamSelectionViewHolder {
        return TeamSelectionViewHolder(LayoutInflater.from(context).inflate(R.layout.player_cell, parent, false))
    }

    override fun onBindViewHolder(holder: TeamSelectionViewHolder, position: Int) {
        // With 8 players, positions 8 to 10 take this branch; a team longer than 11 only shows its
        // first 11.
        if (position >= team.size)
            holder.bind(context, null, clickListener)
        else
            holder.bind(context, team[position], clickListener)
    }

    override fun getItemCount(): Int {
        // Always eleven slots regardless of team size, including an empty team, which shows eleven
        // empty cells.
        return MAX_PLAYERS_PER_MATCH
    }

    class TeamSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context,
                 player: PlayerDetails?,
                 clickListener: (PlayerDetails?) -> Unit) {
            if (player != null) {
                Utils.updateDataWithPlayerCell(context, itemView, false, player)
                itemView.setOnClickListener {
                    clickListener(player)
                }
            } else {
                Utils.updateAsEmptyCell(context, itemView)
                // Null lets the listener tell an empty slot apart from a filled one.
                itemView.setOnClickListener {
                    clickListener(null)
                }
            }
        }
    }
}
