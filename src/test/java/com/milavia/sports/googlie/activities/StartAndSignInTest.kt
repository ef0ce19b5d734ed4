/*
 * Job 1, start and sign in: the splash routes a signed-out user through the intro and phone
 * sign-in to profile creation, a signed-in user with a profile to the dashboard, a signed-in user
 * without a name back to sign-in, and closes when sign-in is cancelled.
 */
package com.milavia.sports.googlie.activities

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.firebase.ui.auth.AuthSignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.screenTexts
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * Tests the splash screen's routing by handing it each screen it starts: the started intent is
 * built into a real activity, driven, and its result is passed back with receiveResult.
 * startSplash builds the splash and idles the main looper for a second before any check. activeDot
 * finds the highlighted intro dot by comparing drawable resource ids. Each route is chosen only
 * through signInAs, called with a name, without one, or not at all.
 */
@RunWith(RobolectricTestRunner::class)
class StartAndSignInTest {

    @Before
    fun setUp() = resetApp()

    private fun startSplash(): SplashScreenActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Runs one second of main-looper time, so anything the splash posted within that second
        // has run before the test looks for started activities.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        return splash
    }

    /**
     * Returns the index of the one dot whose drawable came from indicator_active. single throws if
     * no dot or several dots match, so a page with two highlighted dots fails.
     */
    private fun activeDot(intro: IntroActivity): Int {
        val dots = intro.findViewById<LinearLayout>(R.id.pageIndicators)
        // Only the resource id a drawable was created from is compared, so two separately loaded
        // copies of indicator_active still match.
        val active = shadowOf(ContextCompat.getDrawable(intro, R.drawable.indicator_active)).createdFromResId
        return (0 until dots.childCount).single {
            shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == active
        }
    }

    @Test
    fun signedOutUserSeesIntroThenSignsInAndCreatesProfile() {
        val splash = startSplash()
        println("Splash screen shows: ${screenTexts(splash)}")
        // A signed-out user must be sent to the intro first, started for a result.
        val introIntent = shadowOf(splash).nextStartedActivityForResult
        assertEquals(IntroActivity::class.java.name, introIntent.intent.component!!.className)

        val intro = Robolectric.buildActivity(IntroActivity::class.java, introIntent.intent).setup().get()
        val pager = intro.findViewById<ViewPager2>(R.id.introPager)
        assertEquals(5, pager.adapter!!.itemCount)
        assertEquals(5, intro.findViewById<LinearLayout>(R.id.pageIndicators).childCount)
        // For each of the five pages, the pager must reach that page with its own dot active
        // before Next is tapped. The tap on the last page must finish the intro.
        for (page in 0 until 5) {
            waitUntil("intro page $page") { pager.currentItem == page }
            println("Intro page ${page + 1} shows: ${screenTexts(intro)}")
            assertEquals(page, activeDot(intro))
            intro.findViewById<TextView>(R.id.nextPageAction).performClick()
        }
        waitUntil("intro finished") { intro.isFinishing }
        // The intro's result is passed to the splash by hand, because Robolectric does not deliver
        // results between activities built separately.
        shadowOf(splash).receiveResult(introIntent.intent, Activity.RESULT_OK, null)
        waitUntil("sign-in opened") { shadowOf(splash).peekNextStartedActivityForResult() != null }

        val signInIntent = shadowOf(splash).nextStartedActivityForResult.intent
        val signIn = Robolectric.buildActivity(AuthSignInActivity::class.java, signInIntent).setup().get()
        println("Sign-in screen shows: ${screenTexts(signIn)}")
        // Tapping OK before any phone number is entered must leave sign-in open.
        signIn.findViewById<Button>(AuthSignInActivity.OK_BUTTON_ID).performClick()
        assertTrue(!signIn.isFinishing)
        signIn.findViewById<EditText>(AuthSignInActivity.PHONE_NUMBER_ID).setText("+15550001111")
        signIn.findViewById<Button>(AuthSignInActivity.OK_BUTTON_ID).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        // The signed-in uid must be the one derived from the number that was entered.
        assertEquals(FirebaseAuth.uidForPhoneNumber("+15550001111"), FirebaseAuth.getInstance().currentUser!!.uid)

        // Clears intents started earlier, so the profile-screen check cannot pick up an old one.
        shadowOf(splash).clearNextStartedActivities()
        shadowOf(splash).receiveResult(signInIntent, Activity.RESULT_OK, null)
        waitUntil("profile screen opened") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(ProfileActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun signedInUserWithProfileGoesStraightToDashboard() {
        signInAs("+15550002222", "captain_cool")
        val splash = startSplash()
        waitUntil("dashboard opened") { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(DashboardActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInUserWithoutNameIsSignedOutAndAskedToSignInAgain() {
        // Signed in with no name: the splash must sign the user out and start sign-in again with
        // RC_SIGN_IN.
        signInAs("+15550003333")
        val splash = startSplash()
        waitUntil("sign-in opened") { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val next = shadowOf(splash).nextStartedActivityForResult
        assertEquals(AuthSignInActivity::class.java.name, next.intent.component!!.className)
        assertEquals(RC_SIGN_IN, next.requestCode)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun cancelledSignInClosesTheSplash() {
        signInAs("+15550004444")
        val splash = startSplash()
        waitUntil("sign-in opened") { shadowOf(splash).peekNextStartedActivityForResult() != null }
        val signInIntent = shadowOf(splash).nextStartedActivityForResult.intent
        val signIn = Robolectric.buildActivity(AuthSignInActivity::class.java, signInIntent).setup().get()
        // Whatever result the back press leaves on the sign-in screen is passed to the splash
        // unchanged, and the splash must close on it.
        signIn.onBackPressed()
        shadowOf(splash).receiveResult(signInIntent, shadowOf(signIn).resultCode, null)
        assertTrue(splash.isFinishing)
    }
}
