/*
 * Shows the win certificate for a finished game taken from the "game" extra: the user's name and
 * the game's result line against the opponent. Share turns the certificate view into a bitmap and
 * offers it through the system chooser. Below Android 10 saving the image needs the storage
 * permission, so it is asked for first under PERM_REQUEST_CODE and sharing resumes once granted.
 */
package com.milavia.sports.googlie.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.services.models.Game
import com.milavia.sports.googlie.utility.getBitmapFromView
import com.milavia.sports.googlie.utility.shareBitmap
import kotlinx.android.synthetic.main.activity_certificate.*

class CertificateActivity : AppCompatActivity() {

    lateinit var game: Game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificate)
        game = intent.getParcelableExtra<Parcelable>("game") as Game

        txtWinnerName.text = game.yourName()
        txtResultSummary.text = "${game.resultString()} against ${game.otherTeamName()}"
        txtShare.setOnClickListener {
            shareCertificate()
        }
    }

    private fun shareCertificate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERM_REQUEST_CODE
            )
            return
        }
        shareBitmap(this, getBitmapFromView(layoutCertificate))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERM_REQUEST_CODE &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            shareCertificate()
        }
    }
}
