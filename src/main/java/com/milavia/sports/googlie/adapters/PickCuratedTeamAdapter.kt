/*
 * Lists curated teams as rows that allow a single selection, plus a link to show each team's
 * players. Selection is kept both in each team's checked flag and in the file-level
 * itemNameSelected. Bind first clears checked on any team whose name differs from that global,
 * then draws the selected or unselected background and checkbox. A row tap sets checked, records
 * the name and then calls clickListener. The adapter itself never notifies, so a previously
 * selected row keeps its checked look until it is rebound.
 */
package com.milavia.sports.googlie.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.CuratedTeam

/**
 * Holds the name of the last tapped team. It is top-level and internal, so every adapter instance
 * in the module shares it for the life of the process.
 */
internal var itemNameSelected = ""

class PickCuratedTeamAdapter(
    val context: Context,
    var curatedTeamList: List<CuratedTeam>,
    private val clickListener: (CuratedTeam) -> Unit,
    var showPlayers: ((CuratedTeam) -> Unit)? = null
) :
    RecyclerView.Adapter<PickCuratedTeamAdapter.PickCuratdTeamViewHolder>() {

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    override fun getItemCount(): Int {
        return curatedTeamList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickCuratdTeamViewHolder {
        return PickCuratdTeamViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.team_adapter,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: PickCuratdTeamViewHolder, position: Int) {
        holder.bind(
            context,
            curatedTeamList[position], position, clickListener, showPlayers
        )
    }

    class PickCuratdTeamViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        fun bind(
            context: Context,
            curatedTeam: CuratedTeam, position: Int,
            clickListener: (CuratedTeam) -> Unit,
            showPlayers: ((CuratedTeam) -> Unit)? = null
        ) {

            // Matching is by name, so two teams with the same name both stay checked when either
            // one is tapped.
            if (curatedTeam.name != itemNameSelected) {
                curatedTeam.checked = false
            }

            // Both branches set both backgrounds, so a recycled row never keeps the previous
            // team's selection look.
            if (curatedTeam.checked) {
                itemView.findViewById<TextView>(R.id.txtBackgroundColorTeamSelection)
                    .setBackgroundResource(R.color.team_list_selected_color)
                itemView.findViewById<AppCompatTextView>(R.id.selectd_it)
                    .setBackgroundResource(
                        R.drawable.ic_checkbox_square_round_edged_clicked
                    )
            } else {
                itemView.findViewById<TextView>(R.id.txtBackgroundColorTeamSelection)
                    .setBackgroundResource(R.color.team_list_color)
                itemView.findViewById<AppCompatTextView>(R.id.selectd_it)
                    .setBackgroundResource(
                        R.drawable.ic_checkbox_square_round_edged_unclicked
                    )
            }

            itemView.findViewById<AppCompatTextView>(R.id.txxtTeamName).text = curatedTeam.name

            // If showPlayers is null, tapping this view does nothing.
            itemView.findViewById<AppCompatTextView>(R.id.txtShowPalyers).setOnClickListener {
                showPlayers?.invoke(curatedTeam)
            }

            itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutTeamSelect).setOnClickListener {
                // The flag and the global are updated before the callback, so the callback sees
                // the new selection. This row is not redrawn here.
                curatedTeam.checked = true
                itemNameSelected = curatedTeam.name
                clickListener(curatedTeam)
            }
        }
    }

}
