/*
 * Asks whether to report a searched name as a missing player: a CustomAlertDialog whose message
 * names the search text. OK sends the text through ReportMissingPlayerService, and a toast later
 * tells the user that the report was sent or why it was not. Cancel only closes the dialog.
 */
package com.milavia.sports.googlie.dialogs

import android.os.Bundle
import android.widget.Toast
import com.milavia.sports.googlie.services.ReportMissingPlayerService

class ReportMissingPlayersDialog : CustomAlertDialog()
{
    private val reportMissingPlayerService = ReportMissingPlayerService()

    companion object
    {
        fun newInstance(searchText: String): ReportMissingPlayersDialog
        {
            val fragment = ReportMissingPlayersDialog()
            val bundle = Bundle()
            bundle.putString("searchText", searchText)
            bundle.putString("msg", "Can't find \"$searchText\"? Report it as a missing player and we will add it.")
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        val searchText = arguments?.getString("searchText") ?: ""
        onOkListener = {
            // The application context outlives this dialog, which is gone when the result arrives.
            val context = requireContext().applicationContext
            reportMissingPlayerService.reportMissing(searchText) { e ->
                val message = if (e == null) "Thanks, your report was sent."
                else "Your report was not sent: ${e.message}"
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
