/*
 * Lets the user reorder their team's players by dragging, gives each player an aggression value by
 * batting position, and saves the order through GameTracker before handing it back to the caller.
 * newInstance packs the flag, game and message into arguments, and onCreateView unpacks them.
 * onCreateView then launches initUI on the main dispatcher so it runs after the view is returned.
 * onStart sizes the window and makes it non-cancelable. On Done, a progress bar shows until the
 * tracker's update callback runs, then onPlayerOrderSelected receives the list and the dialog
 * closes.
 */
package com.milavia.sports.googlie.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.PlayerOrderAdapter
import com.milavia.sports.googlie.services.GameTracker
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.services.models.PlayerDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PickBatsmanDialog : DialogFragment() {



    /**
     * Built in initUI; reading it before then throws.
     */
    lateinit var playerSelectionAdapter: PlayerOrderAdapter
    var players : MutableList<PlayerDetails> = mutableListOf()


    /**
     * Called with the final ordering only after the tracker update completes; when null, nobody is
     * told.
     */
    var onPlayerOrderSelected : ((List<PlayerDetails>) -> Unit)? = null

    var pickBatsman : Boolean = false


    var countdown: Int = 30


    /**
     * Assigned from the "game" argument in onCreateView; initUI reads it, so initUI must run
     * afterwards.
     */
    lateinit var game : Game

    /**
     * Created in initUI; the Done handler uses a safe call, so while this is null no update,
     * callback or dismiss happens.
     */
    var gameTracker : GameTracker? = null

    /**
     * Only logs drag and drop positions; nothing is saved here.
     */
    private val onItemDragListener = object : OnItemDragListener<PlayerDetails> {
        override fun onItemDragged(previousPosition: Int, newPosition: Int, item: PlayerDetails) {
            Log.d("PlayerOrder"," onItemDragged $previousPosition - $newPosition")

        }

        override fun onItemDropped(initialPosition: Int, finalPosition: Int, item: PlayerDetails) {
            Log.d("PlayerOrder"," onItemDropped $initialPosition - $finalPosition")

        }


    }

    companion object {
        // Factory method to create an instance of the dialog with parameters
        fun newInstance(message: String, pickBatsman: Boolean, game: Game): PickBatsmanDialog {
            val dialog = PickBatsmanDialog()
            // These keys must match the ones read back in onCreateView.
            val args = Bundle().apply {
                putBoolean("pickBatsman", pickBatsman)
                putParcelable("game", game)
                putString("message", message)
            }
            dialog.arguments = args
            return dialog
        }
    }



    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT, // or specify the width in pixels (e.g., 500 for 500px)
            WindowManager.LayoutParams.WRAP_CONTENT // or specify the height in pixels
        )
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels

        val layoutParams = dialog?.window?.attributes
        // A 1080-pixel-wide screen gives 1080 * 0.85 = 918 pixels, which replaces the MATCH_PARENT
        // width set above.
        layoutParams?.width = (screenWidth * 0.85f).toInt() // Adjust the percentage as needed

        dialog?.window?.attributes = layoutParams
        // Back presses and outside taps do not close it; only the Done flow calls dismiss.
        dialog?.setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.pick_batsman_dialog, container, false)
        // Clears the window background so only the layout's own drawing shows, and drops the title
        // bar.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Extract the parameters from the arguments
        pickBatsman = arguments?.getBoolean("pickBatsman") as Boolean


        game = arguments?.getParcelable("game") as Game

        val message = arguments?.getString("message") as String


        // Launching here defers initUI until this method has returned the view, which initUI needs
        // for requireView.
        CoroutineScope(Dispatchers.Main).launch {
            initUI(message)
        }


        return view
    }


    private fun initUI(message : String){

        gameTracker = GameTracker(game){_,_ ->

        }


        requireView().findViewById<AppCompatTextView>(R.id.tvSelectNextPlayers).text = message

        requireView().findViewById<DragDropSwipeRecyclerView>(R.id.mRecyclerViewPlayers).layoutManager = LinearLayoutManager(activity)



        // The list starts from game.yourTeam(); taps on a player do nothing.
        playerSelectionAdapter = PlayerOrderAdapter(requireContext(),game.yourTeam()){ player ->

        }


        requireView().findViewById<AppCompatTextView>(R.id.txtDone).setOnClickListener {

            val updates = mutableMapOf<String, List<PlayerDetails>>()

            val dataSet = playerSelectionAdapter.dataSet

            // For 11 players, positions 0-1 get 0.9, 2-3 get 0.8, 4-6 get 0.6 and 7-10 get 0.4;
            // the objects are changed in place.
            dataSet.forEachIndexed { i, player ->
                if (i < 2) {
                    player.aggression = 0.9f // High aggression for opening batsmen

                } else if (i < 4) {
                    player.aggression = 0.8f // High aggression for top-order batsmen

                } else if (i < 7) {
                    player.aggression = 0.6f // Moderate aggression for middle-order batsmen

                } else {
                    player.aggression = 0.4f // Low aggression for lower-order batsmen
                }
            }

            val team = mutableListOf<PlayerDetails>()
            // The new order is stored under "teamOne" when isYourGame is true and under "teamTwo"
            // otherwise.
            if (game.isYourGame()) {
                team.addAll(game.teamOne)
                updates["teamOne"] = dataSet
            } else {
                team.addAll(game.teamTwo)
                updates["teamTwo"] = dataSet
            }


            CoroutineScope(Dispatchers.Main).launch {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE


                // The update callback switches back to the main dispatcher before it touches
                // views.
                gameTracker?.update(updates) {
                    CoroutineScope(Dispatchers.Main).launch {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Passes the same list whose aggression values were set above.
                        onPlayerOrderSelected?.invoke(playerSelectionAdapter.dataSet)
                        dismiss()
                    }

                }
            }

        }


        requireView().findViewById<DragDropSwipeRecyclerView>(R.id.mRecyclerViewPlayers).apply {

            orientation = DragDropSwipeRecyclerView.ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING

            dragListener = onItemDragListener

            // Dragging starts only after a long press on an item.
            longPressToStartDragging = true

            adapter = playerSelectionAdapter

        }

    }


}
