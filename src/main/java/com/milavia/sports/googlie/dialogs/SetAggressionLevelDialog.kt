/*
 * Shows a dialog that the user cannot cancel, where they pick a batsman's aggression on a slider
 * within a 30-second countdown. newInstance packs the batsman and a message into the arguments.
 * onCreateView unpacks them, seeds currentLevel from the batsman's aggression and schedules initUI
 * on the main thread. initUI starts the timer, fills the text, and wires up the slider and the
 * Done button. Whichever comes first, Done or the timer finishing, hands the slider position to
 * onSettingAggressonLevel and dismisses the dialog.
 */
package com.milavia.sports.googlie.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.PlayerDetails
import com.milavia.sports.googlie.utility.getAggressionString
import com.ramotion.fluidslider.FluidSlider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SetAggressionLevelDialog : DialogFragment() {
    /**
     * Set by the caller before showing the dialog; it receives the slider position from the Done
     * path or the timeout path, and if it is null the choice is dropped.
     */
    var onSettingAggressonLevel: ((Float) -> (Unit))? = null
    /**
     * Kept so the Done path can cancel it before onFinish reports a value as well, and so it stops
     * with the view in onDestroyView.
     */
    var timer: CountDownTimer? = null
    /**
     * Seconds left as shown in txtTimeLeft; it starts at 30 and drops by one on every tick.
     */
    var countdown: Int = 30
    lateinit var batsman: PlayerDetails
    /**
     * Its 0.5 default is replaced by the batsman's aggression in onCreateView, and afterwards it
     * follows the slider.
     */
    var currentLevel = 0.5f


    companion object {
        /**
         * The arguments travel in a Bundle under the keys batsman and message, which onCreateView
         * reads back.
         */
        fun newInstance(message: String, batsman: PlayerDetails) =
            SetAggressionLevelDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("batsman", batsman)
                    putString("message", message)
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
            // Overrides the MATCH_PARENT width set above; for example, a 1080 px wide display
            // gives 918 px.
            params?.width = (width * 0.85f).toInt()
            it.window?.attributes = params
            // Back presses and outside taps cannot close it, so only Done or the timeout end the
            // dialog.
            it.setCancelable(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.pick_aggression_level, container, false)

        if (dialog != null) {
            dialog!!.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Window features must be requested before the dialog's content is set, which
                // DialogFragment does after onCreateView returns.
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        val bundle = arguments

        // The non-null cast throws if the batsman argument is missing, so instances must come from
        // newInstance.
        batsman = bundle?.getParcelable<PlayerDetails>("batsman") as PlayerDetails

        currentLevel = batsman.aggression
        val description = bundle?.getString("message") as String
        bundle?.let {
            // Launched rather than called directly, because the view is attached only after
            // onCreateView returns and requireView in initUI would throw before then.
            CoroutineScope(Dispatchers.Main).launch {
                initUI(description)
            }
        }
        return rootView
    }

    private fun startTimer() {
        timer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countdown--

                when {
                    // Values of 2 and above get the plural label, so 5 shows "5 secs". 1 and 0
                    // fall to the singular branch, and negative values leave the label as it is.
                    countdown != 0 && countdown >= 2 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.txtTimeLeft).text = "$countdown secs"
                    }
                    countdown >= 0 -> {
                        requireView().findViewById<AppCompatTextView>(R.id.txtTimeLeft).text = "$countdown sec"
                    }
                }
            }

            // When time runs out the current slider position is applied
            override fun onFinish() {
                onSettingAggressonLevel?.invoke(requireView().findViewById<FluidSlider>(R.id.aggressionSlider).position)
                dismiss()
            }
        }

        timer?.start()
    }

    private fun updateAggressionStrings(aggression: Float) {
        val aggressionDescription = aggression.getAggressionString()
        requireView().findViewById<AppCompatTextView>(R.id.txtAggressionDescription).text = "${batsman.safedisplayName()} will be $aggressionDescription "
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun onDestroyView() {
        cancelTimer()
        super.onDestroyView()
    }

    private fun initUI(description: String) {

        // The countdown runs from here until Done is tapped or onFinish fires.
        startTimer()
        requireView().findViewById<AppCompatTextView>(R.id.txtDone)
            .setOnClickListener {
                onSettingAggressonLevel?.invoke(requireView().findViewById<FluidSlider>(R.id.aggressionSlider).position)
                // Cancelled so that onFinish does not invoke the callback a second time and then
                // touch a dismissed view.
                cancelTimer()
                dismiss()
            }

        requireView().findViewById<AppCompatTextView>(R.id.tvSelectNextPlayers).text = description

        requireView().findViewById<FluidSlider>(R.id.aggressionSlider).position = currentLevel
        // The description is filled in by hand for the starting value, and later slider moves
        // reach updateAggressionStrings through the listener below.
        updateAggressionStrings(currentLevel)
        requireView().findViewById<FluidSlider>(R.id.aggressionSlider).setPositionListener {
            updateAggressionStrings(it)
            currentLevel = it
        }
    }
}
