/*
 * Shows a fixed-width, non-cancelable dialog describing a cached game and offering Join, Invite or
 * close actions. newInstance stores the game id in the arguments, and onCreateView reads it back,
 * looks the game up in GamesCache, decides which action buttons stay visible and fills in the
 * description. onStart then resizes the window. Each action calls its optional listener, which the
 * host sets before showing the dialog, and then dismisses the dialog.
 */
package com.milavia.sports.googlie.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.GamesCache
import com.milavia.sports.googlie.services.models.UserProfile

class JoinGameDialog : DialogFragment() {

    var onJoinListener: (() -> Unit)?=null
    var onInviteListener: (() -> Unit)? = null
    var onCancelListener: (() -> Unit)? = null

    /**
     * Runs after the view exists, so the window can be sized here. Its width is 85% of the display
     * width, for example 918 px on a 1080 px screen, and its height wraps the content. Back
     * presses and outside taps are disabled, so the three actions are the only ways to close it.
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
        /**
         * The id goes into the arguments under the key that onCreateView reads, so it is kept when
         * the fragment is recreated.
         */
        fun newInstance(gameId: String): JoinGameDialog {
            val dialog = JoinGameDialog()
            val args = Bundle()
            args.putString("gameId",gameId)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.join_game_dialog, container, false)

        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }

        val gameId = arguments?.getString("gameId") as String
        val game = GamesCache.getInstance().gameFromId(gameId)


        // Invite stays visible only for the game's creator while nobody has been invited yet. Join
        // stays visible only once the invited list has entries. A creator with no invites
        // therefore sees only Invite.
        if(game?.creator!= UserProfile.currentUser || game?.invited!!.isNotEmpty())
            view.findViewById<AppCompatTextView>(R.id.txtInvite).visibility = View.GONE

        if(game?.invited.isNullOrEmpty())
            view.findViewById<AppCompatTextView>(R.id.txtJoin).visibility = View.GONE


        var description = "${game?.creatorName} has challenged you to a game of cricket."
        description = "$description\n\nGame Identifier : ${game?.displayNumber}"
        description = "$description\n\nIt would be a ${game?.numberOfOvers} overs game and ${if(game?.autoTeamSelection == true) "teams are selected." else "teams are yet to be selected."}"
        view.findViewById<TextView>(R.id.gameDescription).text = description


        // Every action notifies its listener and then dismisses the dialog; listeners left null
        // are skipped.
        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            onCancelListener?.invoke()
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.txtInvite).setOnClickListener {
            onInviteListener?.invoke()
            dismiss()
        }

        view.findViewById<AppCompatTextView>(R.id.txtJoin).setOnClickListener {

            onJoinListener?.invoke()
            dismiss()
        }

        return view
    }



}
