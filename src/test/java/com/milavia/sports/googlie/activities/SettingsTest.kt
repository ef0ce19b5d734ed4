/*
 * Job 14, settings: the screen shows the app version, opens the history, the about and terms
 * pages, and logging out signs the user out and restarts the splash in a cleared task.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.milavia.sports.googlie.ALICE
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.screenTexts
import com.milavia.sports.googlie.signInAs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Signs a user in, builds SettingsActivity, and taps each entry through a local tap helper that
 * clicks a view and takes the intent the activity started. The version text is searched for among
 * all screen texts. The two web pages must be ACTION_VIEW intents with their exact address. Logout
 * is checked four ways: its target, its flags, the cleared Firebase user and the settings screen
 * finishing.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun job14SettingsShowVersionOpenPagesAndLogOut() {
        signInAs("+15550030001", ALICE)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertTrue(screenTexts(settings).toString(), "App version 1.0" in screenTexts(settings))
        // Each call takes one started intent off the activity's queue, so each check sees the
        // activity opened by its own click.
        fun tap(id: Int): Intent {
            settings.findViewById<View>(id).performClick()
            return shadowOf(settings).nextStartedActivity
        }

        assertEquals(HistoryActivity::class.java.name, tap(R.id.txtHistory).component!!.className)
        for ((id, page) in listOf(R.id.txtAboutUs to "https://quizgame.example",
                R.id.txtTermsAndConditions to "https://quizgame.example/terms-of-service.html")) {
            val intent = tap(id)
            assertEquals(Intent.ACTION_VIEW to page, intent.action to intent.dataString)
        }
        val splash = tap(R.id.txtLogout)
        assertEquals(SplashScreenActivity::class.java.name, splash.component!!.className)
        // Masking with the two flags checks that both are set while allowing any other flags on
        // the intent.
        val cleared = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        assertEquals(cleared, splash.flags and cleared)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(settings.isFinishing)
    }
}
