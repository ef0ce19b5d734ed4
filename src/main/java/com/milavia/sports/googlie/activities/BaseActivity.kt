/*
 * Base for screens that name their layout through getLayoutResourceId: onCreate sets it as the
 * content view. showProgressBar and hideProgressBar toggle the layout's progressBar view and do
 * nothing when the layout has none, and showAlertDialog shows a message with an OK button.
 */
package com.milavia.sports.googlie.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.utility.Utils

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutResourceId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResourceId())
    }

    fun showProgressBar() {
        findViewById<View>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        findViewById<View>(R.id.progressBar)?.visibility = View.GONE
    }

    fun showAlertDialog(message: String) {
        Utils.showAlertDialog(this, message)
    }
}
