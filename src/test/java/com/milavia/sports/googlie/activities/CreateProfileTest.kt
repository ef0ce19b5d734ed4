/*
 * Job 2, create a profile: a short name is refused with a toast, a name another user holds gives
 * an alert, and a free name is stored for this user before the dashboard opens.
 */
package com.milavia.sports.googlie.activities

import android.widget.EditText
import android.widget.TextView
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.services.CollectionNameUtils
import com.milavia.sports.googlie.services.models.UserProfile
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Checks the profile screen's name rules for a signed-in user. The submit helper types a name and
 * taps the button. The free-name test waits for the dashboard to start, then reads the stored
 * profile back. The refusal test first stores a profile for another uid, so that its name counts
 * as taken. It then checks the toast for names that are too short and the alert for the taken
 * name.
 */
@RunWith(RobolectricTestRunner::class)
class CreateProfileTest {

    @Before
    fun setUp() = resetApp()

    /**
     * Only types and taps: any store lookup that follows finishes after this returns, so callers
     * either wait or check results that appear at once.
     */
    private fun submit(profile: ProfileActivity, name: String) {
        profile.findViewById<EditText>(R.id.etUserName).setText(name)
        profile.findViewById<TextView>(R.id.btnLetsPlay).performClick()
    }

    @Test
    fun freeNameCreatesTheProfileAndOpensTheDashboard() {
        val uid = signInAs("+15550010001")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        submit(profile, "spin_wizard")
        // The dashboard starts only after the profile is written on another thread, so the test
        // polls for the started intent before reading it.
        waitUntil("dashboard opened") { shadowOf(profile).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        assertEquals("spin_wizard", UserProfile.currentUserName)
        var stored: UserProfile? = null
        // Reads the profile back from the store rather than trusting currentUserName, so both the
        // stored document and the in-memory name are checked.
        CollectionNameUtils.usersCollection().document(uid).get()
            .addOnSuccessListener { stored = it.toObject(UserProfile::class.java) }
        waitUntil("profile read") { stored != null }
        assertEquals("spin_wizard", stored!!.username)
    }

    @Test
    fun shortOrTakenNamesAreRefused() {
        // The first sign-in stores taken_name under another uid; the second signs in the user
        // under test without a profile and becomes the current user.
        signInAs("+15550010002", "taken_name")
        signInAs("+15550010003")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        // The empty name and the five-letter name both get the enter_username toast right away,
        // with no wait, before any stored name is looked up.
        for (name in listOf("", "short")) {
            submit(profile, name)
            assertEquals(profile.getString(R.string.enter_username), ShadowToast.getTextOfLatestToast())
        }
        submit(profile, "taken_name")
        waitUntil("alert shown") { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("Profile is already taken", message.text.toString())
        // After the taken-name alert, the profile screen must stay open and must start no other
        // activity.
        assertFalse(profile.isFinishing)
        assertEquals(null, shadowOf(profile).peekNextStartedActivity())
    }
}
