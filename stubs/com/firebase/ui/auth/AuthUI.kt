// Stand-in for FirebaseUI Auth's AuthUI: createSignInIntentBuilder()...build() gives an Intent for the
// stand-in phone sign-in screen, AuthSignInActivity, which signs in through the FirebaseAuth stand-in.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent

class AuthUI private constructor() {

    fun createSignInIntentBuilder(): SignInIntentBuilder = SignInIntentBuilder()

    class IdpConfig private constructor(val providerId: String) {
        class PhoneBuilder {
            fun build(): IdpConfig = IdpConfig("phone")
        }
    }

    class SignInIntentBuilder internal constructor() {
        private var theme = 0
        private var logo = 0

        fun setAvailableProviders(idpConfigs: List<IdpConfig>): SignInIntentBuilder = this

        fun setTheme(theme: Int): SignInIntentBuilder = apply { this.theme = theme }

        fun setLogo(logo: Int): SignInIntentBuilder = apply { this.logo = logo }

        fun build(): Intent {
            val intent = Intent()
            currentApplication()?.let { intent.setClassName(it.packageName, AuthSignInActivity::class.java.name) }
            return intent.putExtra(AuthSignInActivity.EXTRA_THEME, theme).putExtra(AuthSignInActivity.EXTRA_LOGO, logo)
        }

        // The app passes no Context here, so the Intent's package comes from the running application.
        private fun currentApplication(): Context? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Context
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
