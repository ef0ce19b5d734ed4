/*
 * Shows one team's players for a game in a RecyclerView. Which team it shows depends on the tab
 * position and on whether the current user created the game. newInstance packs the position, game
 * and team name into the arguments bundle, and onCreate unpacks them. onCreateView then inflates
 * the layout and calls loadUI, which needs those fields already set. Row taps come back through
 * itemClicked, and only empty slots reach the host's tappedMissingPlayer callback.
 */
package com.milavia.sports.googlie.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.TeamListAdapater
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.services.models.UserProfile

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TeamListFragment : Fragment() {

    /**
     * Assigned in onCreateView before loadUI reads views from it.
     */
    protected lateinit var uiView: View
    lateinit var teamListAdapater: TeamListAdapater

    /**
     * A value of 0 selects the first list for this user in loadUI, and any other value selects the
     * second.
     */
    private var position: Int? = 0
    private var game: Game? = null
    private var teamName: String? = null

    private var listener: OnFragmentInteractionListener? = null

    /**
     * Assigned by the host and run when a tapped row has no player; if it is null, such taps do
     * nothing.
     */
    var tappedMissingPlayer: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt(ARG_PARAM1)
            game = it.getParcelable<Parcelable>(ARG_PARAM2) as Game
            // The third key is a literal rather than a constant, so it must match the one written
            // in newInstance.
            teamName = it.getString("param3")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        uiView = inflater.inflate(R.layout.fragment_team_selection, container, false)
        loadUI()
        return uiView
    }

    private fun loadUI() {
        uiView.findViewById<AppCompatTextView>(R.id.txtTeamName).text = teamName
        uiView.findViewById<RecyclerView>(R.id.mRecyclerViewTeamSelection).layoutManager =
                LinearLayoutManager(this.activity as Context?)

        var listForSelection: List<PlayerDetails> = emptyList()

        // The creator sees the teams in the opposite order to the other player
        if (game?.creator == UserProfile.currentUser) {
            // Example: if the current user created the game, position 0 lists teamOne; for anyone
            // else, position 0 lists teamTwo.
            when (position) {
                0 -> {
                    listForSelection = game!!.teamOne
                }
                else -> {
                    listForSelection = game!!.teamTwo
                }
            }
        } else {
            when (position) {
                0 -> {
                    listForSelection = game!!.teamTwo
                }
                else -> {
                    listForSelection = game!!.teamOne
                }
            }
        }

        teamListAdapater =
                TeamListAdapater(requireContext(), listForSelection) { itemClicked(it) }
        uiView.findViewById<RecyclerView>(R.id.mRecyclerViewTeamSelection).adapter = teamListAdapater
    }

    private fun itemClicked(player: PlayerDetails?) {
        // Taps on real players are ignored here, and only a null player triggers the
        // missing-player callback.
        if (player == null) {
            tappedMissingPlayer?.let { it() }
        }
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        // Once the listener is cleared, onButtonPressed does nothing after detach.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int, game: Game, teamName: String) =
                TeamListFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, position)
                        putParcelable(ARG_PARAM2, game)
                        putString("param3", teamName)
                    }
                }
    }
}
