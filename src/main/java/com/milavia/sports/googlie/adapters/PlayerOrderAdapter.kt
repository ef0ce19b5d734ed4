/*
 * Backs a player list that can be reordered by dragging, built on DragDropSwipeAdapter. The same
 * team list is given to the base class and kept here; the item count reads team, and each row
 * shows the item the base class hands it in its current order. Each row is filled by
 * Utils.updateDataWithPlayerCell, and only the drag icon starts a drag.
 */
package com.milavia.sports.googlie.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.utility.Utils

class PlayerOrderAdapter(
    val context: Context,
    private val team: List<PlayerDetails>,
    val clickListener: (PlayerDetails) -> Unit
) :
    DragDropSwipeAdapter<PlayerDetails, PlayerOrderAdapter.PlayerSelectionViewHolder>(team) {

    override fun getItemCount(): Int {
        return team.size
    }

    override fun onBindViewHolder(
        item: PlayerDetails,
        holder: PlayerSelectionViewHolder, position: Int
    ) {
        // Logs the whole team list on every bind.
        Log.d("PlayerOrder", " onBindViewHolder $team - $position  ${team.count()}")
        holder.bind(context, position, item, clickListener)
    }

    @SuppressLint("InflateParams")
    override fun getViewHolder(itemLayout: View): PlayerSelectionViewHolder {
        return PlayerSelectionViewHolder(itemLayout)
    }


    override fun getViewToTouchToStartDraggingItem(
        item: PlayerDetails,
        viewHolder: PlayerSelectionViewHolder,
        position: Int
    ): View {
        // Only touches that begin on this image start a drag, which leaves taps on the rest of the
        // row for the click listener.
        return viewHolder.dragIcon
    }

    class PlayerSelectionViewHolder constructor(itemView: View) :
        DragDropSwipeAdapter.ViewHolder(itemView) {

        /**
         * Looked up once when the holder is created and reused on every bind.
         */
        val dragIcon: ImageView = itemView.findViewById(R.id.imgPlayerBg)

        fun bind(
            context: Context,
            position: Int,
            player: PlayerDetails,
            clickListener: (PlayerDetails) -> Unit
        ) {
            // The false flag is passed to the shared cell filler as it stands.
            Utils.updateDataWithPlayerCell(context, itemView, false, player)

            // Set on every bind so a recycled row reports the player it currently shows.
            itemView.setOnClickListener {
                clickListener(player)
            }
        }
    }

}
