/*
 * Job 13, see and share the win certificate: the certificate names the winner and the win against
 * the opponent; Share offers an image of it through the system chooser.
 */
package com.milavia.sports.googlie.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.finishedGame
import com.milavia.sports.googlie.resetApp
import com.milavia.sports.googlie.signInAs
import com.milavia.sports.googlie.startWithGame
import com.milavia.sports.googlie.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Checks the certificate screen for a finished game the signed-in user won. It first compares the
 * texts inside the certificate layout, then taps Share and follows the chooser intent to the
 * shared image. It opens that image through the content resolver and decodes it to compare its
 * width with the laid-out certificate. resetApp runs before the test, so no store or sign-in state
 * carries over from another test.
 */
@RunWith(RobolectricTestRunner::class)
class CertificateTest {

    @Before
    fun setUp() = resetApp()

    @Test
    fun job13_certificateShowsTheWinAndShareOffersItsImage() {
        // The certificate is read from this user's side: the expected texts name rival_side as the
        // winner and opening_pair as the opponent, whose uid comes from its phone number and is
        // never signed in.
        val me = signInAs("+15550130002", "rival_side")
        val screen = startWithGame(CertificateActivity::class.java,
            finishedGame(FirebaseAuth.uidForPhoneNumber("+15550130001"), me))
        assertEquals(listOf("Certificate of victory", "rival_side", "You won by 5 runs against opening_pair"),
            texts(screen.findViewById(R.id.layoutCertificate)))

        screen.findViewById<View>(R.id.txtShare).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/*", share.type)
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared image must be a MediaStore images content URI; the assertion message prints
        // the actual URI when it is not.
        assertTrue(image.toString(), image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        val bitmap = BitmapFactory.decodeStream(screen.contentResolver.openInputStream(image))
        // A decoded width equal to the certificate layout's measured width shows that the image
        // has the size of the certificate view as laid out.
        assertEquals(screen.findViewById<View>(R.id.layoutCertificate).width, bitmap.width)
    }
}
