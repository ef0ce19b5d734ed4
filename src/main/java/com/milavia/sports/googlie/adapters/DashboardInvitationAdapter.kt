/*
 * Lists games by id in a RecyclerView, where each row looks up its Game in GamesCache and shows
 * the creation time, the creator, the over count with team-selection status, and the display
 * number. Row taps go to clickListener. The Invite and Join buttons call the optional
 * onInviteListener and onJoinListener, which do nothing when null. Each game's creator and invited
 * list decide whether those buttons show.
 */
package com.milavia.sports.googlie.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.GamesCache
import com.milavia.sports.googlie.services.models.UserProfile
import kotlinx.android.synthetic.main.invitation_sent_adapter.view.*
import java.text.SimpleDateFormat
import java.util.TimeZone

class DashboardInvitationAdapter(
    val context: Context,
    var list: List<String>,
    private val clickListener: (String) -> Unit,
    var onInviteListener: ((String) -> Unit)? = null,
    var onJoinListener: ((String) -> Unit)? = null
) :
    RecyclerView.Adapter<DashboardInvitationAdapter.DashboardInvitationSentViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): DashboardInvitationSentViewHolder {
        val inflatedView = LayoutInflater.from(context)
            .inflate(R.layout.invitation_sent_adapter, parent, false)
        return DashboardInvitationSentViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: DashboardInvitationSentViewHolder, position: Int) {
        // Each item is a game id, which is resolved to a Game only inside bind.
        val item = list[position]
        holder.bind(context, item, clickListener, onInviteListener, onJoinListener)
    }

    class DashboardInvitationSentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(context: Context,
                 gameId: String,
                 clickListener: (String) -> Unit,
                 onInviteListener: ((String) -> Unit)? = null,
                 onJoinListener: ((String) -> Unit)? = null) {

            val game = GamesCache.getInstance().gameFromId(gameId)
            // An id missing from the cache leaves every view and listener in the row unset by this
            // bind.
            game?.let {
                // Invite appears only for the current user's own game, and only while no one has
                // been invited yet.
                if (game.creator == UserProfile.currentUser && game.invited.isEmpty())
                    itemView.txtInvite.visibility = View.VISIBLE
                else itemView.txtInvite.visibility = View.GONE

                // Join appears as soon as the invited list has any entry.
                if (game.invited.isNullOrEmpty()) itemView.txtJoin.visibility = View.GONE
                else itemView.txtJoin.visibility = View.VISIBLE

                // Formatted as day, short month, year and 24-hour time in the device's default
                // time zone.
                itemView.tvCreatedDate.text =
                    SimpleDateFormat("d MMM yyyy HH:mm:ss").apply {
                        timeZone = TimeZone.getDefault()
                    }.format(game.createdDate)

                itemView.tvCreatorInfo.text =  if (game.isYourGame()) "You created the game"
                else "${game.creatorName} created the game"                

                val teamOne = game.teamOne
                val teamTwo = game.teamTwo
                // Teams count as pending only under manual selection when a team is missing or not
                // at full size. For example, with 11 players per match and team one at 10, the row
                // reads "<overs> overs - Teams to be selected". Auto selection always reads
                // "already selected".
                itemView.tvTeamSelectionInfo.text =
                    if ((!game.autoTeamSelection) && ((teamOne == null) || (teamOne.size != game.totalPlayersPerMatch) ||
                                (teamTwo == null) || (teamTwo.size != game.totalPlayersPerMatch))){
                        "${game.numberOfOvers} overs - Teams to be selected"
                    }else{
                        "${game.numberOfOvers} overs - Teams already selected"
                    }

                itemView.tvInvitationSentItem.text = game.displayNumber

                itemView.setOnClickListener {
                    clickListener(gameId)
                }
                itemView.txtInvite.setOnClickListener {
                    onInviteListener?.invoke(gameId)
                }
                itemView.txtJoin.setOnClickListener {
                    onJoinListener?.invoke(gameId)
                }
            }
        }
    }
}
