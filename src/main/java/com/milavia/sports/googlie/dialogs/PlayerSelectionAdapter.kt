/*
 * Shows a list of players in a RecyclerView, one player_cell row each, filled in by
 * Utils.updateDataWithPlayerCell. A tap on a row hands that row's player to clickListener.
 */
package com.milavia.sports.googlie.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.utility.Utils

class PlayerSelectionAdapter(val context: Context, private val team: List<PlayerDetails>,
val clickListener: (player: PlayerDetails) -> Unit) : RecyclerView.Adapter<PlayerSelectionAdapter.PlayerSelectionViewHolder>() {

    override fun getItemCount() = team.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PlayerSelectionViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.player_cell, parent, false))

    override fun onBindViewHolder(holder: PlayerSelectionViewHolder, position: Int) = holder.bind(context, position, team[position], clickListener)

    class PlayerSelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(context: Context, position: Int, player: PlayerDetails, clickListener: (player: PlayerDetails) -> Unit) {
            // Only the row at position 0 passes true for the third argument; every other row
            // passes false.
            Utils.updateDataWithPlayerCell(context, itemView, position == 0, player)
            // Rows are recycled, so the listener is replaced on every bind and keeps the player
            // just bound rather than an earlier one.
            itemView.setOnClickListener {
                clickListener(player)
            }
        }
    }
}
