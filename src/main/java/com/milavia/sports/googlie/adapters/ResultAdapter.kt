/*
 * Shows a two-row scorecard for one Game, one row per team. bind maps the row position to a team,
 * writes that team's name and runs/wickets total, then sorts its players with CompareRunsScored
 * and CompareWicketsTaken. It passes the first three of each order to setDetails and
 * setBowlerDetails. Those helpers show or hide each name and score pair, so slots without a player
 * stay hidden. No state is kept between binds, and every view is set again on each call.
 */
package com.milavia.sports.googlie.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.CompareRunsScored
import com.milavia.sports.googlie.services.models.CompareWicketsTaken
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.MAX_BALLS_PER_OVER
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.utility.displayNameInShort
import com.milavia.sports.googlie.utility.oversString

class ResultAdapter(val context: Context, private val game: Game) : RecyclerView.Adapter<ResultAdapter.ResultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        return ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.result_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        holder.bind(context, position, game)
    }

    override fun getItemCount(): Int {
        // Two rows, one per team; bind decides which team each position shows.
        return 2
    }

    class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Writes "runs(balls)", so 45 runs off 30 balls gives "45(30)", or "-" if the player did
         * not bat. Visibility is set in both branches because holders are recycled: a slot hidden
         * for a short team must reappear when the holder is reused.
         */
        private fun setDetails(nameView: TextView, scoreView: TextView, bSummary: PlayerDetails?) {
            if (bSummary != null) {
                nameView.visibility = View.VISIBLE
                scoreView.visibility = View.VISIBLE
                nameView.text = bSummary.safedisplayName().displayNameInShort()
                if (bSummary.batted) {
                    scoreView.text = "${bSummary.runsScored}(${bSummary.ballsFaced})"
                } else {
                    scoreView.text = "-"
                }
            } else {
                nameView.visibility = View.GONE
                scoreView.visibility = View.GONE
            }
        }

        /**
         * Bowling version of setDetails: wickets, a slash, runs given, then the oversString text
         * for ballsBowled in brackets, so 2 wickets for 18 runs begins "2/18(". It writes "-" if
         * the player did not bowl, and resets visibility both ways for the same recycling reason.
         */
        private fun setBowlerDetails(nameView: TextView, scoreView: TextView, bSummary: PlayerDetails?) {
            if (bSummary != null) {
                nameView.visibility = View.VISIBLE
                scoreView.visibility = View.VISIBLE
                nameView.text = bSummary.safedisplayName().displayNameInShort()
                if (bSummary.bowled) {
                    val overs = oversString(bSummary.ballsBowled, MAX_BALLS_PER_OVER)
                    scoreView.text = "${bSummary.wicketsTaken}/${bSummary.runsGiven}($overs)"
                } else {
                    scoreView.text = "-"
                }
            } else {
                nameView.visibility = View.GONE
                scoreView.visibility = View.GONE
            }
        }

        fun bind(context: Context, position: Int, game: Game) {
            // Row index of your team: the second row when you bowled first
            val isFirstBatting = when (game.yourBowledFirst()) {
                true -> 1
                false -> 0
            }
            val teamName: AppCompatTextView = itemView.findViewById(R.id.tvTeamName)
            // Name, total and both player lists all compare position with isFirstBatting, so a row
            // always describes one team; when yourBowledFirst() is false, position 0 is your team.
            teamName.text = if (position == isFirstBatting) game.yourName() else game.otherTeamName()

            val runs = if (position == isFirstBatting) game.yourRuns() else game.otherTeamRuns()
            val wickets = if (position == isFirstBatting) game.yourWickets() else game.otherTeamWickets()
            val teamScore: AppCompatTextView = itemView.findViewById(R.id.tvTeamScore)
            teamScore.text = "$runs/$wickets"

            val team = if (position == isFirstBatting) game.yourTeam() else game.otherTeam()
            // These are sorted copies, so team keeps its order, and only indexes 0 to 2 of each
            // copy are displayed.
            val byScores = team.sortedWith(CompareRunsScored)
            // sortedWith is stable, so reversing first makes players that CompareWicketsTaken
            // ranks equal appear in reverse team order, while ties in the batting list keep team
            // order.
            val byWickets = team.reversed().sortedWith(CompareWicketsTaken)
            // getOrNull yields null past the end, such as index 2 of a two-player team, and
            // setDetails then hides that slot instead of failing.
            setDetails(itemView.findViewById<AppCompatTextView>(R.id.tvBatsman1Name),
                    itemView.findViewById<AppCompatTextView>(R.id.tvBatsman1Score),
                    byScores.getOrNull(0))
            setDetails(itemView.findViewById<AppCompatTextView>(R.id.tvBatsman2Name),
                    itemView.findViewById<AppCompatTextView>(R.id.tvBatsman2Score),
                    byScores.getOrNull(1))
            setDetails(itemView.findViewById<AppCompatTextView>(R.id.tvBatsman3Name),
                    itemView.findViewById<AppCompatTextView>(R.id.tvBatsman3Score),
                    byScores.getOrNull(2))

            setBowlerDetails(itemView.findViewById<AppCompatTextView>(R.id.tvBowlers1Name),
                    itemView.findViewById<AppCompatTextView>(R.id.tvBowlers1Score),
                    byWickets.getOrNull(0))
            setBowlerDetails(itemView.findViewById<AppCompatTextView>(R.id.tvBowlers2Name),
                    itemView.findViewById<AppCompatTextView>(R.id.tvBowlers2Score),
                    byWickets.getOrNull(1))
            setBowlerDetails(itemView.findViewById<AppCompatTextView>(R.id.tvBowlers3Name),
                    itemView.findViewById<AppCompatTextView>(R.id.tvBowlers3Score),
                    byWickets.getOrNull(2))
        }
    }
}
