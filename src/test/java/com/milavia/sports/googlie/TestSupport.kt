/*
 * Shared steps for the Robolectric tests: a clean store and sign-in state before each test,
 * signing a user in with a profile, waiting for work that finishes on other threads, and reading
 * what a screen shows.
 */
package com.milavia.sports.googlie

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.milavia.sports.googlie.services.CollectionNameUtils
import com.milavia.sports.googlie.services.InvitationReceiver
import com.milavia.sports.googlie.services.models.UserProfile
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

fun resetApp() {
    FirebaseFirestore.clearForTests()
    FirebaseAuth.getInstance().signOut()
    UserProfile.currentUserName = ""
    InvitationReceiver.getInstance().pendingInvite = null
}

/** Signs in with the phone number and, when a name is given, stores that user's profile. */
fun signInAs(phone: String, username: String? = null): String {
    val uid = FirebaseAuth.getInstance().signInWithPhoneNumber(phone).uid
    if (username != null) {
        CollectionNameUtils.usersCollection().document(uid).set(UserProfile(username))
        UserProfile.currentUserName = username
    }
    return uid
}

/** Runs the main looper until the condition holds, giving background coroutines time to finish. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
    }
}

/** The texts and images of the visible views on the activity's screen, in layout order. */
fun screenTexts(activity: Activity): List<String> {
    val texts = mutableListOf<String>()
    fun walk(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        val image = (view as? ImageView)?.drawable?.let { shadowOf(it).createdFromResId } ?: 0
        if (image > 0) texts.add("image " + view.resources.getResourceEntryName(image))
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(activity.window.decorView)
    return texts
}
