/*
 * Runs a three-step game setup dialog, and every choice is stored on the shared newGame object.
 * Step 1 records the number of overs and step 2 records the team-selection flag, each by hiding
 * one step layout and showing the next. Step 3 offers two endings, and both pass newGame to
 * GamesManager.createNewGame. The invite path then opens a share chooser with an invite link for
 * the new game id. The bot path then loads the created game and starts GameActivity with it.
 */
package com.milavia.sports.googlie.dialogs

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.activities.GameActivity
import com.milavia.sports.googlie.services.GamesManager
import com.milavia.sports.googlie.services.InvitationService
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.utility.Utils
import com.milavia.sports.googlie.utility.inviteText

class CreateGameDialog : DialogFragment()
{

    companion object
    {
        // The arguments Bundle is attached empty; nothing in this class reads from it.
        fun newInstance(): CreateGameDialog
        {

            val fragment = CreateGameDialog()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

    }

    private val gameEngine = GamesManager()
    private val invitationService = InvitationService()

    /**
     * createNewGame only sees the values the step handlers have already written, so the steps must
     * be completed in order.
     */
    val newGame = Game()

    override fun onStart()
    {
        super.onStart()
        val dialog = dialog
        if (dialog != null)
        {
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            // Height is 60% of the display height and width is 85% of the display width; for
            // example, a 1080x2340 display gives 918x1404. The width set to MATCH_PARENT here is
            // replaced by lp.width below.
            val height = (displayMetrics.heightPixels * 0.6f).toInt()
            dialog.window?.setLayout(width, height)
            val widthX = (displayMetrics.widthPixels * 0.85f).toInt()
            val lp = dialog.window?.attributes
            lp?.width = widthX
            dialog.window?.attributes = lp
            // Not cancelable, so back presses and outside taps do nothing; only the close icon or
            // the create callbacks dismiss the dialog.
            dialog.setCancelable(false)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val rootView = inflater.inflate(R.layout.create_game_dialog_revised, container, false)
        // requestFeature has to run before the dialog's content view is set, and DialogFragment
        // sets that after onCreateView returns, so the window is styled here rather than in
        // onStart.
        if (dialog != null && dialog?.window != null)
        {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        }

        rootView.findViewById<AppCompatTextView>(R.id.takeToStep2)
            .setOnClickListener {
                val overs = getNumberOfOvers(rootView)
                // -1 means no overs radio button is checked, so the toast is shown and the dialog
                // stays on step 1.
                if (overs == -1) {
                    Toast.makeText(
                        activity,
                        getString(R.string.select_overs),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    newGame.numberOfOvers = overs
                    val step1 = rootView.findViewById<ConstraintLayout>(R.id.step_1)
                    step1.visibility = View.GONE
                    val step2 = rootView.findViewById<ConstraintLayout>(R.id.step_2)
                    step2.visibility = View.VISIBLE
                }
            }

        rootView.findViewById<AppCompatTextView>(R.id.takeToStep3)
            .setOnClickListener {

                // If neither radio button is checked, auto team selection defaults to true.
                newGame.autoTeamSelection = getGooglieTeamSelection(rootView)

                val step2 = rootView.findViewById<ConstraintLayout>(R.id.step_2)
                step2.visibility = View.GONE
                val step3 = rootView.findViewById<ConstraintLayout>(R.id.step_3)
                step3.visibility = View.VISIBLE
            }

        rootView.findViewById<ImageView>(R.id.close)
            .setOnClickListener {
                dismiss()
            }

        rootView.findViewById<AppCompatTextView>(R.id.txtInvite)
            .setOnClickListener {

                val activity = requireActivity()
                // The network is checked before the spinner is shown, so an offline tap only shows
                // an alert and leaves the dialog as it is.
                if (!Utils.isNetworkAvailable(activity.application)) {
                    Utils.showAlertDialog(activity, getString(R.string.internet_error))
                }
                else {

                    val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.visibility = View.VISIBLE

                    // Hiding the close icon while the request runs leaves the create callback as
                    // the only way the dialog closes.
                    val close = requireView().findViewById<ImageView>(R.id.close)
                    close.visibility = View.GONE

                    newGame.playWithBot = false

                    // The spinner is hidden first on both outcomes; success requires a non-null id
                    // and no exception.
                    gameEngine.createNewGame(newGame) { gameId, excep ->

                        progressBar.visibility = View.GONE


                        if (excep == null && gameId != null) {
                            dismiss()

                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "${inviteText} - ${Utils.inviteLinkForGame(gameId)}"
                            )
                            shareIntent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                getString(R.string.lets_play_share_title)
                            )

                            startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    getString(R.string.choose_app)
                                )
                            )
                        } else {
                            dismiss()
                            // The qualified name is needed because the local val activity above
                            // shadows the fragment property. The property is null once the
                            // fragment is detached, and then no alert is shown.
                            this@CreateGameDialog.activity?.let {
                                // excep?.message.toString() gives the text "null" when there is no
                                // exception or it has no message.
                                Utils.showAlertDialog(it, excep?.message.toString())
                            }

                        }


                    }
                }
            }

        rootView.findViewById<AppCompatTextView>(R.id.txtPlayWithBot)
            .setOnClickListener {
                // Unlike the invite path, this path skips the network check.
                newGame.playWithBot = true

                val close = requireView().findViewById<ImageView>(R.id.close)
                close.visibility = View.GONE

                val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE

                gameEngine.createNewGame(newGame) { gameId, excep ->


                    if (excep == null && gameId != null)
                    {
                        // The created game is reloaded by id so the full Game object can be passed
                        // to GameActivity under the "game" extra. The spinner is hidden only in
                        // this inner callback.
                        gameEngine.loadGame(gameId) { game, gameExeption ->


                            progressBar.visibility = View.GONE
                            dismiss()
                            if (game != null) {
                                val gameIntent =
                                    Intent(activity, GameActivity::class.java)
                                gameIntent.putExtra(
                                    "game",
                                    game
                                )
                                startActivity(gameIntent)
                            } else {
                                // This is the fragment's activity property, which is null if the
                                // fragment has detached, and then the alert is skipped.
                                activity?.let {
                                    Utils.showAlertDialog(it, gameExeption?.message.toString())
                                }
                            }
                        }
                    }
                    else
                    {
                        // On a create failure the dialog is dismissed without hiding the spinner
                        // first.
                        dismiss()
                        activity?.let {
                            Utils.showAlertDialog(it, excep?.message.toString())
                        }
                    }
                }
            }

        return rootView
    }

    /**
     * Maps the checked radio id to 1, 3, 5 or 10 overs; returns -1 when nothing is checked or the
     * id is unknown.
     */
    private fun getNumberOfOvers(view: View): Int
    {
         val radioSelection = view.findViewById<RadioGroup>(R.id.overs_radio_group)
        return  when (radioSelection.checkedRadioButtonId) {
             R.id.radioOneOvers -> 1
             R.id.radioThreeOvers -> 3
             R.id.radioFiveOvers -> 5
             R.id.radioTenOvers -> 10
            else -> -1
        }
    }

    /**
     * Returns true for Yes or when nothing is checked, and false only for No.
     */
    private fun getGooglieTeamSelection(view: View): Boolean {
        val radioSelection = view.findViewById<RadioGroup>(R.id.team_selection_radio_group)
        return  when (radioSelection.checkedRadioButtonId) {
            R.id.radioAutoTeamYes -> true
            R.id.radioAutoTeamNo -> false
            else -> true
        }
    }


}
