/*
 * Collects a user name, checks it locally and asks UserProfileService to create the profile, then
 * replaces itself with the dashboard. The Lets Play button drives the whole flow. A name that is
 * too short gets a toast. Otherwise a progress bar covers the service call, and the callback
 * either shows the error in an alert or moves on.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.UserProfileService
import com.milavia.sports.googlie.utility.Utils
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_profile
    }

    val profileService = UserProfileService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setListeners()
    }

    // Finishes this screen before opening the dashboard, so Back from the dashboard does not
    // return to profile creation.
    fun onLetsPlayClicked() {
        finish()
        startActivity(Intent(this, DashboardActivity::class.java))
    }

    private fun setListeners() {
        btnLetsPlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // User names need at least 8 characters
                if (etUserName.text.length == 0 || etUserName.text.toString().length < 8) {
                    Toast.makeText(
                        this@ProfileActivity,
                        this@ProfileActivity.getString(R.string.enter_username),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    showProgressBar()
                    // The callback value is non-null only on failure, and its message goes into an
                    // alert; null means the profile was created.
                    profileService.createProfile(etUserName.text.toString()) {
                        hideProgressBar()
                        if (it != null) {
                            Utils.showAlertDialog(this@ProfileActivity, it.message.toString())
                        } else {
                            onLetsPlayClicked()
                        }
                    }
                }
            }

        })
    }

    override fun onStart() {
        super.onStart()
    }

}
