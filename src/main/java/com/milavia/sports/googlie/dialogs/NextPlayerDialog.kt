/*
 * Lets the user pick the next batsman or bowler from their team within 30 seconds, and picks one
 * automatically when time runs out. newInstance packs the mode flag, the game and a prompt into
 * the arguments. onCreateView unpacks them and defers initUI, which starts the countdown, builds
 * the candidate list and wires the adapter. Whichever comes first, a tap or the timer finishing,
 * reports the player through onPlayerSelected and dismisses the dialog.
 */
package com.milavia.sports.googlie.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NextPlayerDialog : DialogFragment() {

    lateinit var playerSelectionAdapter: PlayerSelectionAdapter
    lateinit var game: Game
    /**
     * Held so a tap can stop the countdown; it is null before startTimer runs and after
     * cancelTimer.
     */
    var timer: CountDownTimer? = null

    /**
     * Seconds shown to the user, lowered by one on every tick starting from 30.
     */
    var countdown = 30

    var pickBatsman: Boolean = false

    /**
     * Candidates filled by initUI and shared with the adapter; the timeout pick takes the first
     * entry.
     */
    var players = mutableListOf<PlayerDetails>()

    var onPlayerSelected: ((PlayerDetails) -> Unit)? = null

    /**
     * Widens the window to 85% of the display width and blocks dismissal by back press or outside
     * tap.
     */
    override fun onStart() {
        super.onStart()
        this.dialog?.apply {

            window?.apply {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            var width = 0

            val metrics = DisplayMetrics()
            val display: Display? = activity?.windowManager?.defaultDisplay
            display?.getMetrics(metrics)
            width = metrics.widthPixels
            val params: WindowManager.LayoutParams? =
                dialog?.window?.attributes

            params?.width = (width * 0.85f).toInt()

            dialog?.window?.apply {
                attributes = params
            }

            dialog?.setCancelable(false)

        }
    }



    companion object {
        fun newInstance(message: String, pickBatsman:Boolean, game: Game): NextPlayerDialog {
            val dialog = NextPlayerDialog()
            val args = Bundle()
            args.putBoolean("pickBatsman", pickBatsman)
            args.putParcelable("game",game)
            args.putString("message",message)
            dialog.arguments = args
            return dialog


        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.next_player_dialog, container, false)

        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        pickBatsman = arguments?.getBoolean("pickBatsman") as Boolean
        game = arguments?.getParcelable<Game>("game") as Game
        val message = arguments?.getString("message") as String

        // initUI is posted to the main thread instead of being called here, so it runs after
        // onCreateView has returned the view and requireView() can find it.
        CoroutineScope(Dispatchers.Main).launch {
            initUI(message)
        }
        return view
    }

    private fun startTimer() {
        timer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (isAdded) {

                    // The first tick lowers 30 to 29. Counts of 2 and up read as "secs", and
                    // counts of 1 and 0 read as "sec".
                    countdown--
                    if (countdown >= 2) {
                        requireView().findViewById<AppCompatTextView>(R.id.txtTimeLeft).text = "$countdown secs"
                    } else if (countdown >= 0) {
                        requireView().findViewById<AppCompatTextView>(R.id.txtTimeLeft).text = "$countdown sec"
                    }
                }
            }

            // When time runs out, the first listed player is picked automatically.
            override fun onFinish() {
                if(isAdded) {
                    onPlayerSelected?.invoke(players.first())
                    dismiss()
                }
            }
        }.start()
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun initUI(message: String) {

        startTimer()
        // For a batsman, the candidates are team members who are not out and not already at the
        // crease. With team [A, B, C, D], A and B batting and C out, only D is offered.
        if(pickBatsman){
            requireView().findViewById<AppCompatTextView>(R.id.tvSelectNextPlayers).text = message
            game.yourTeam().forEach {
                if(!it.out && it.id != game.batsmanStriker?.id && it.id != game.batsmanNonStriker?.id){
                    players.add(it)
                }
            }

        }else{
            requireView().findViewById<AppCompatTextView>(R.id.tvSelectNextPlayers).text = message
            // For a bowler, the team is walked in reverse and the current bowler is skipped. With
            // team [A, B, C, D] and D bowling, the list is [C, B, A] and a timeout picks C.
            game.yourTeam().reversed().forEach {
                if(it.id != game.currentBowler?.id){
                    players.add(it)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewPlayers).layoutManager =  LinearLayoutManager(activity)

        // On a tap the timer is cancelled first, so onFinish cannot make a second pick after this
        // one.
        playerSelectionAdapter = PlayerSelectionAdapter(requireContext(), players) {
            cancelTimer()
            dismiss()
            onPlayerSelected?.invoke(it)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewPlayers).adapter = playerSelectionAdapter

    }
}
