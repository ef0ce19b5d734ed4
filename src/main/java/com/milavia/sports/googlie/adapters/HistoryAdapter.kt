/*
 * Shows past games as a scrollable list, one row per Game, and passes the tapped row's Game back
 * to the caller. onCreateViewHolder inflates a row from the adapter's own context, and
 * onBindViewHolder hands the Game at that position and the click callback to the holder's bind,
 * which fills every text field. The list is a public var, but RecyclerView only redraws rows after
 * a notify call, so replacing it alone changes nothing on screen.
 */
package com.milavia.sports.googlie.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.Game
import java.text.SimpleDateFormat
import java.util.TimeZone

class HistoryAdapter(
    val context: Context,
    var list: List<Game>,
    private val clickListener: (Game) -> Unit
) :
    RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.history_adapter,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // The position is always below list.size because getItemCount reports that size.
        holder.bind(context, list[position], clickListener)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * The holder keeps no view references, so bind looks up each view with findViewById every
     * time.
     */
    class HistoryViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {


        @SuppressLint("SetTextI18n")
        fun bind(
            context: Context,
            game: Game,
            clickListener: (Game) -> Unit
        ) {
            itemView.findViewById<AppCompatTextView>(R.id.tvMatchNumber).text =
                game.displayNumber
            itemView.findViewById<AppCompatTextView>(R.id.tvMatchStatus).text =
                game.resultSummaryString()
            itemView.findViewById<AppCompatTextView>(R.id.tvOpponentName).text =
                "Opponent Name: " + game.otherTeamName()
            // Scores are shown as runs/wickets, so 145 runs and 6 wickets gives "Opponent Score:
            // 145/6".
            itemView.findViewById<AppCompatTextView>(R.id.tvOpponentScore).text =
                "Opponent Score: " + game.otherTeamRuns() + "/" + game.otherTeamWickets()
            itemView.findViewById<AppCompatTextView>(R.id.tvYourScore).text =
                "Your Score: " + game.yourRuns() + "/" + game.yourWickets()

            // A new formatter is built on each bind: unpadded day, short month name in the default
            // locale, four-digit year and 24-hour time.
            val sdfDateformat = SimpleDateFormat("d MMM yyyy HH:mm:ss")
            sdfDateformat.timeZone = TimeZone.getDefault()

            itemView.findViewById<TextView>(R.id.tvCreatedDate).text =
                sdfDateformat.format(game.createdDate)

            // The listener is replaced on every bind, so a recycled row reports the game it
            // currently shows, not an earlier one.
            itemView.setOnClickListener {
                clickListener(game)
            }
        }
    }
}
