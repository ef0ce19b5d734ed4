/*
 * Settings screen that sends taps on the history, logout, about and terms entries to their
 * destinations and shows the installed app version. The activity itself is the click listener for
 * all four views, so onClick tells them apart by view id. About and terms open web pages in
 * whatever app handles ACTION_VIEW.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.content.pm.PackageManager
import com.milavia.sports.googlie.R
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initUI()
    }

    private fun initUI() {
        txtHistory.setOnClickListener(this)
        txtLogout.setOnClickListener(this)
        txtAboutUs.setOnClickListener(this)
        txtTermsAndConditions.setOnClickListener(this)

        // Reads versionName from the package manager; if the lookup throws, the version label
        // keeps its layout text.
        try {
            val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            val versionName = pInfo.versionName
            txtAppVersion.text = "App version $versionName"

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtHistory -> {
                startActivity(Intent(this, HistoryActivity::class.java))
            }

            // Signs out first, then restarts the splash screen with CLEAR_TASK and NEW_TASK so the
            // whole back stack is dropped and Back cannot reach screens of the signed-out user.
            R.id.txtLogout -> {
                FirebaseAuth.getInstance().signOut()
                val intent = Intent(this, SplashScreenActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                finish()
            }

            R.id.txtAboutUs -> {
                startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://quizgame.example"))
                )
            }
            R.id.txtTermsAndConditions ->
            {
                print("txtTermsAndConditions")
                startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://quizgame.example/terms-of-service.html")))
            }

            else -> {
                print("x is neither 1 nor 2")
            }
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_settings
    }


}
