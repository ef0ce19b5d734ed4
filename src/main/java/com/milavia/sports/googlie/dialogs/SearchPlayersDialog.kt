/*
 * Searches for players by name inside a dialog and reports the chosen player to the caller.
 * newInstance puts the Game into the arguments. onCreateView reads it back and schedules initUI,
 * which wires the result list and buttons. performSearch asks PlayerSearchService for matches and
 * refreshes TeamSearchAdapter when the callback arrives. The searching flag is shared by the start
 * and end of a search so only one request runs at a time.
 */
package com.milavia.sports.googlie.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.TeamSearchAdapter
import com.milavia.sports.googlie.services.PlayerSearchService
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import kotlinx.android.synthetic.main.bottom_sheet.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchPlayersDialog : DialogFragment() {
    private val playerSearchService = PlayerSearchService()
    private lateinit var game: Game
    private lateinit var teamSearchAdapter: TeamSearchAdapter
    /**
     * Starts empty, so the adapter shows no rows until the first search returns.
     */
    private var playersList: List<PlayerDetails> = listOf()
    private var searching: Boolean = false
    /**
     * Set by the caller before showing; while it is null, taps on results do nothing.
     */
    var onPlayerSelected: ((PlayerDetails) -> Unit)? = null

    companion object {
        /**
         * Build the dialog only through this, because onCreateView casts the "game" argument to
         * Game and throws if it is missing.
         */
        fun newInstance(game: Game): SearchPlayersDialog {
            val searchPlayersDialog = SearchPlayersDialog()
            val args = Bundle()
            args.putParcelable("game", game)
            searchPlayersDialog.arguments = args
            return searchPlayersDialog
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        if (dialog != null) {
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            val height = metrics.heightPixels
            val width = metrics.widthPixels

            // The window gets 80% of the screen height, so a 2000 px tall display gives 1600 px.
            val maxHeight = (height * 0.8F).toInt()

            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight)
            val layoutParams = dialog.window?.attributes
            // Replaces the MATCH_PARENT width with 85% of the screen, so 1080 px becomes 918 px.
            layoutParams?.width = (width * 0.85F).toInt()
            dialog.window?.attributes = layoutParams
            // Back presses and outside touches no longer close the dialog; txtCloseTeamSearch is
            // the way out.
            dialog.setCancelable(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Define style for bottom sheet
        val view = inflater.inflate(R.layout.bottom_sheet, container, false)
        val dialog = dialog
        if (dialog != null && dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature must come before the window's content is set, which is why it runs
            // here in onCreateView.
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        game = arguments?.getParcelable<Game>("game") as Game

        // The launched block runs after onCreateView returns, once the fragment's view is set, so
        // the view!! calls in initUI find it.
        CoroutineScope(Dispatchers.Main).launch {
            initUI()
        }

        return view
    }


    private fun initUI() {
        view!!.mSearchRecyclerView.apply {
            layoutManager = LinearLayoutManager(activity)

            teamSearchAdapter = TeamSearchAdapter(requireContext(), playersList)
            {
                onPlayerSelected?.invoke(it)
            }

            adapter = teamSearchAdapter
        }

        // A tap on the text field also starts a search with its current text.
        view!!.etSearch.setOnClickListener {
            performSearch(view!!.etSearch.text.toString())
        }

        view!!.txtHelpMe.setOnClickListener {
            showMissingPlayerReportDialog()
        }

        view!!.txtCloseTeamSearch.setOnClickListener {
            dismiss()
        }

        view!!.imgSearchIcon.setOnClickListener {
            performSearch(view!!.etSearch.text.toString())
        }
    }

    private fun showMissingPlayerReportDialog() {
        // Whatever is typed in the search box goes to the report dialog.
        val reportDialog = ReportMissingPlayersDialog.newInstance(view!!.etSearch.text.toString())
        fragmentManager?.let { reportDialog.show(it, "MissingPlayer") }
    }

    private fun performSearch(playerName: String) {
        // Taps that arrive while a request is still running are dropped.
        if (searching) {
            return
        }
        searching = true
        // The screen hands the latest game on through the arguments, so the order follows it.
        game = arguments?.getParcelable<Game>("game") as Game
        view!!.progressBarSearchPlayers.visibility = View.VISIBLE
        playerSearchService.fetchPlayers(searchText = playerName.trim(),
                sortByBattingPSI = game.yourTeam().size < 6
        ) { mSearchResultPlayers ->
            // The dialog may have been closed while the request ran, and then it has no view.
            view?.progressBarSearchPlayers?.visibility = View.GONE
            searching = false

            // Each result replaces the previous list; nothing is merged.
            playersList = mSearchResultPlayers
            teamSearchAdapter.playersList = playersList
            teamSearchAdapter.notifyDataSetChanged()
        }
    }
}
