/*
 * Shows a dialog that the user cannot cancel, listing the players of a curated team. newInstance
 * stores the team in the arguments under the key curatedTeam. onCreateView restores it into the
 * curatedTeam field and schedules initUI on the main thread, which runs once the view exists.
 * initUI titles the dialog with the team name, builds a vertical list of curatedTeam.team through
 * ShowPlayersAdapter and lets Done dismiss the dialog. The window setup matches the aggression
 * dialog: 85% of the screen width, a transparent background and no title.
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.ShowPlayersAdapter
import com.milavia.sports.googlie.services.models.CuratedTeam
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShowPlayersDialog : DialogFragment() {
    lateinit var curatedTeam: CuratedTeam
    lateinit var showPlayersAdapter: ShowPlayersAdapter


    companion object {
        fun newInstance(curatedTeam: CuratedTeam) =
            ShowPlayersDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("curatedTeam", curatedTeam)
                }
            }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Dialog takes 85% of the screen width
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val params = it.window?.attributes
            // For example, a 720 px wide display gives a 612 px wide dialog.
            params?.width = (width * 0.85f).toInt()
            it.window?.attributes = params
            // Only the Done button closes the dialog.
            it.setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.show_players_dialog, container, false)

        if (dialog != null) {
            dialog!!.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // This has to happen before DialogFragment sets the dialog's content, which it
                // does after onCreateView returns.
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        val bundle = arguments
        // Throws if the curatedTeam argument is absent, so instances must come from newInstance.
        curatedTeam = bundle?.getParcelable<CuratedTeam>("curatedTeam") as CuratedTeam
        bundle?.let {
            // Deferred because requireView in initUI needs the view that onCreateView is still
            // returning.
            CoroutineScope(Dispatchers.Main).launch {
                initUI(curatedTeam)
            }
        }
        return rootView
    }

    private fun initUI(curatedTeam: CuratedTeam) {

        requireView().findViewById<AppCompatTextView>(R.id.tvSelectNextPlayers).text = curatedTeam.name

        // A LinearLayoutManager lays the rows out as a single vertical list.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewPlayers).layoutManager = LinearLayoutManager(activity)
        // The trailing lambda is empty, so the adapter's callback has no effect in this dialog.
        showPlayersAdapter = ShowPlayersAdapter(
            requireContext(), curatedTeam.team
        ) {
        }

        requireView().findViewById<AppCompatTextView>(R.id.txtDone).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewPlayers).adapter = showPlayersAdapter

    }
}
