/*
 * Entry screen that records any game invite from the launching link, waits a second, then routes
 * the user through intro, phone sign-in and profile checks to either the dashboard or profile
 * creation. Routing is split across a delayed handler, activity results and profile-service
 * callbacks. A user who is not signed in goes to IntroActivity and then FirebaseUI phone sign-in.
 * A signed-in user with no profile data is signed out and sent to sign-in again. A successful
 * sign-in ends in postLoginInit.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.firebase.ui.auth.AuthUI
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.InvitationReceiver
import com.milavia.sports.googlie.services.UserProfileService
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * Request codes that SplashScreenActivity uses to tell its activity results apart.
 */
const val RC_SIGN_IN = 1001
const val RC_INTRO_ACTIVITY = 1002

class SplashScreenActivity : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_splash_screen
    }

    private val profileService = UserProfileService()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        loadInviteIfAny()
        startLoginActivity()
    }

    // Stores the game id from an invite link as a pending invite
    private fun loadInviteIfAny() {
        val data = intent.data
        var shareMessage: String? = null

        if (data != null && data.path != null) {
            // For a link whose path is /game/abc123, removing game/ leaves /abc123 and removing
            // slashes leaves abc123, which becomes the pending invite; links without a path store
            // nothing.
            shareMessage = data.path?.replace("game/", "")

            if (shareMessage != null && shareMessage.length > 0) {
                val invite = shareMessage.replace("/", "")
                InvitationReceiver.getInstance().pendingInvite = invite
            }
        }
    }

    private fun startLoginActivity() {

        // Runs one second later on the main looper; a null or empty fetched profile counts as
        // unusable, so the user is signed out and sent to sign-in again.
        Handler().postDelayed({
            if (FirebaseAuth.getInstance().currentUser != null) {
                UserProfileService.getInstance().fetchProfile {
                    CoroutineScope(Dispatchers.Main).launch {
                        if (it.isNullOrEmpty()) {
                            FirebaseAuth.getInstance().signOut()

                            val intent = AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(listOf(AuthUI.IdpConfig.PhoneBuilder().build()))
                                .setTheme(R.style.LoginTheme)
                                .setLogo(R.drawable.logo_white)
                                .build()
                            startActivityForResult(intent, RC_SIGN_IN)
                        } else {
                            postLoginInit()
                        }
                    }
                }
            } else {
                startActivityForResult(Intent(this, IntroActivity::class.java), RC_INTRO_ACTIVITY)
            }

        }, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_SIGN_IN -> {
                // Any non-OK sign-in result, including the user backing out, closes this screen.
                if (resultCode == Activity.RESULT_OK) {
                    postLoginInit()
                } else
                    finish()
            }


            // Sign-in follows the intro whatever its result code.
            RC_INTRO_ACTIVITY -> {
                CoroutineScope(Dispatchers.Main).launch {
                    val intent = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                       .setAvailableProviders(listOf(AuthUI.IdpConfig.PhoneBuilder().build()))
                       .setTheme(R.style.LoginTheme)
                       .setLogo(R.drawable.logo_white)
                       .build()
                    startActivityForResult(intent, RC_SIGN_IN)
                }
            }

        }
    }

    /**
     * Both branches finish the splash screen, so it never stays in the back stack behind the next
     * screen.
     */
    fun postLoginInit() {
        showProgressBar()
        profileService.profileExists {
            hideProgressBar()
            if (it) {
                startActivity(Intent(this, DashboardActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, ProfileActivity::class.java))
                finish()
            }
        }
    }

}
