/*
 * Splash-screen entry point that stores an invite token taken from an incoming link, then routes
 * the user after one second based on sign-in state. With no Firebase user it opens the intro
 * (RC_INTRO_ACTIVITY), and its result always leads to phone sign-in (RC_SIGN_IN). With a user
 * it fetches the profile; if the profile is null or empty, it signs out and restarts phone
 * sign-in. A successful sign-in or a non-empty profile ends in postLoginInit, which picks the
 * dashboard or profile setup and finishes this activity.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.net.Uri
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

class InviteLinkLauncher : BaseActivity() {

    private val profileService = UserProfileService()

    override fun getLayoutResourceId() = R.layout.activity_splash_screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        loadInviteIfAny()
        startLoginActivity()
    }

    private fun loadInviteIfAny() {
        val appLinkData: Uri? = intent.data
        // Only links with a path are read. For a path such as /game/abc123/, removing "game/"
        // leaves /abc123/, and stripping the slashes gives abc123.
        appLinkData?.path?.let { gamePath ->
            val inviteToken =gamePath.replace("game/","")
            if(inviteToken.isNotEmpty()){
                // The token is only stored on the shared InvitationReceiver instance here; nothing
                // in this class reads it back.
                InvitationReceiver.getInstance().pendingInvite = inviteToken.replace("/","")
            }
        }
    }

    private fun startLoginActivity() {
        // Routing is posted with a 1000 ms delay so the splash layout stays on screen for a
        // second.
        Handler().postDelayed({
            val auth = FirebaseAuth.getInstance()
            if (auth.currentUser == null) {
                // Intro screen, followed by sign-in
                startActivityForResult(Intent(this, IntroActivity::class.java), RC_INTRO_ACTIVITY)
            } else {
                UserProfileService.getInstance().fetchProfile { profile ->
                    CoroutineScope(Dispatchers.Main).launch {
                        if (profile == null || profile.isEmpty()) {
                            FirebaseAuth.getInstance().signOut()
                            val providers = listOf(AuthUI.IdpConfig.PhoneBuilder().build())
                            startActivityForResult(
                                AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setAvailableProviders(providers)
                                    .setTheme(R.style.LoginTheme)
                                    .setLogo(R.drawable.logo_white)
                                    .build(),
                                RC_SIGN_IN
                            )
                        } else {
                            postLoginInit()
                        }
                    }
                }
            }
        }, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // Any sign-in result other than RESULT_OK, including the user backing out, closes the
            // launcher.
            if (resultCode == RESULT_OK) {
                postLoginInit()
            } else {
                finish()
            }
        }else if (requestCode == RC_INTRO_ACTIVITY) {
            // The intro's result code is not checked, so phone sign-in follows under RC_SIGN_IN
            // whatever the intro returns.
            val providers = listOf(AuthUI.IdpConfig.PhoneBuilder().build())
            startActivityForResult(
                AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTheme(R.style.LoginTheme)
                    .setLogo(R.drawable.logo_white)
                    .build(),
                RC_SIGN_IN
            )
        }
    }

    fun postLoginInit() {
        showProgressBar()
        // Both branches finish this activity so the splash is not left on the back stack. An
        // existing profile opens the dashboard; otherwise profile setup opens.
        profileService.profileExists { exists ->
            hideProgressBar()
            if (exists) {
                val intent = Intent(this, DashboardActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, ProfileActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
