/*
 * Holds the attaching Context cast to T from onAttach until onDetach, so activityInstance is null
 * before attach and after detach; reading activityName before it is assigned throws.
 */
package com.milavia.sports.googlie.dialogs

import android.content.Context
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment<T> : DialogFragment()
{
    private var mActivityInstance: T? = null
    val activityInstance: T?
        get() = mActivityInstance

    lateinit var activityName: String

    override fun onAttach(activity: Context)
    {
        mActivityInstance = activity as T
        super.onAttach(activity)
    }

    override fun onDetach()
    {
        super.onDetach()
        mActivityInstance = null
    }
}
