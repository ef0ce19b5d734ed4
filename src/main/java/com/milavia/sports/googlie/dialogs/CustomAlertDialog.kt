/*
 * Shows a message passed under the "msg" argument with OK and Cancel buttons. Each button invokes
 * its optional listener and then dismisses the dialog. The message survives fragment recreation
 * because it lives in arguments, but the listeners are plain properties and are lost if the
 * framework recreates the fragment.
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
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.milavia.sports.googlie.R

open class CustomAlertDialog : DialogFragment()
{

    /**
     * The listener runs before dismiss(); when it is null, the button only closes the dialog.
     */
    var onOkListener: (()->Unit)? = null
    var onCancelListener: (()->Unit)? = null

    companion object
    {
        fun newInstance(message: String): CustomAlertDialog
        {

            val fragment = CustomAlertDialog()
            val bundle = Bundle()
            // The key "msg" must match the key read in onCreateView.
            bundle.putString("msg", message)
            fragment.arguments = bundle
            return fragment
        }

    }


    override fun onStart()
    {
        super.onStart()
        val dialog = dialog
        if (dialog != null)
        {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT

            dialog.window?.setLayout(width, height)
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            // Width is 85% of the display width, for example 918 px on a 1080 px display, and
            // height wraps the content.
            val widthX = (displayMetrics.widthPixels * 0.85f).toInt()
            val lp = dialog.window?.attributes
            lp?.width = widthX
            dialog.window?.attributes = lp
            // Not cancelable, so the dialog closes only through OK or Cancel, and one of the
            // listeners, if set, always runs.
            dialog.setCancelable(false)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val rootView = inflater.inflate(R.layout.custom_alert_dialog, container, false)
        if (dialog != null && dialog?.window != null)
        {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        }

        // This is null if arguments are absent, and the message view then shows empty text.
        val message = arguments?.getString("msg")

        rootView.findViewById<TextView>(R.id.tvMessage)
            .text = message



        rootView.findViewById<AppCompatTextView>(R.id.txtCancel)
            .setOnClickListener {
                onCancelListener?.invoke()
                dismiss()
            }

        rootView.findViewById<AppCompatTextView>(R.id.txtOk)
            .setOnClickListener {
                onOkListener?.invoke()
                dismiss()
            }

        return rootView
    }


}
