/*
 * Asks whether to report a searched name as a missing player, using the custom_alert_dialog
 * layout. newInstance keeps the text in the arguments under "searchText". OK sends it through
 * ReportMissingPlayerService and closes the dialog, and a toast later tells the user that the
 * report was sent or why it was not. Cancel only closes the dialog.
 */
package com.`milavia`.sports.googlie.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.`milavia`.sports.googlie.R
import com.`milavia`.sports.googlie.services.ReportMissingPlayerService

class ReportMissingPlayersDialog : DialogFragment()
{
    private val reportMissingPlayerService = ReportMissingPlayerService()

    companion object
    {
        fun newInstance(searchText: String): ReportMissingPlayersDialog
        {
            val fragment = ReportMissingPlayersDialog()
            val bundle = Bundle()
            bundle.putString("searchText", searchText)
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
            // Width is 85% of the display width, as in the other dialogs, and height wraps the
            // content.
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val lp = dialog.window?.attributes
            lp?.width = (displayMetrics.widthPixels * 0.85f).toInt()
            dialog.window?.attributes = lp
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val rootView = inflater.inflate(R.layout.custom_alert_dialog, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val searchText = arguments?.getString("searchText") ?: ""

        rootView.findViewById<TextView>(R.id.tvMessage)
            .text = "Can't find \"$searchText\"? Report it as a missing player and we will add it."

        rootView.findViewById<AppCompatTextView>(R.id.txtCancel)
            .setOnClickListener {
                dismiss()
            }

        rootView.findViewById<AppCompatTextView>(R.id.txtOk)
            .setOnClickListener {
                // The application context outlives this dialog, which is gone when the result
                // arrives.
                val context = requireContext().applicationContext
                reportMissingPlayerService.reportMissing(searchText) { e ->
                    val message = if (e == null) "Thanks, your report was sent."
                    else "Your report was not sent: ${e.message}"
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                dismiss()
            }

        return rootView
    }
}
