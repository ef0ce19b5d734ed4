// Stand-in for FirebaseUI Auth's phone sign-in flow: a small screen built in code with a phone number
// field and an OK button. OK with a number signs in through the FirebaseAuth stand-in and finishes
// with RESULT_OK; an empty number is refused with an error on the field; back gives RESULT_CANCELED.
package com.firebase.ui.auth

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth

class AuthSignInActivity : Activity() {

    companion object {
        /** View id of the phone number EditText (hint and contentDescription "Phone number"). */
        const val PHONE_NUMBER_ID = 0x00A5_0001
        /** View id of the OK Button (text "OK"). */
        const val OK_BUTTON_ID = 0x00A5_0002
        const val ERROR_EMPTY = "Enter your phone number"
        internal const val EXTRA_THEME = "com.firebase.ui.auth.THEME"
        internal const val EXTRA_LOGO = "com.firebase.ui.auth.LOGO"
    }

    private lateinit var phoneNumber: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(EXTRA_THEME, 0).takeIf { it != 0 }?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        val padding = (24 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        intent.getIntExtra(EXTRA_LOGO, 0).takeIf { it != 0 }?.let { logo ->
            runCatching { ImageView(this).apply { setImageResource(logo) } }.getOrNull()?.let { root.addView(it) }
        }
        root.addView(TextView(this).apply { text = "Sign in with your phone number" })
        phoneNumber = EditText(this).apply {
            id = PHONE_NUMBER_ID
            hint = "Phone number"
            contentDescription = "Phone number"
            inputType = InputType.TYPE_CLASS_PHONE
        }
        root.addView(phoneNumber, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        root.addView(Button(this).apply {
            id = OK_BUTTON_ID
            text = "OK"
            setOnClickListener { signIn() }
        })
        setContentView(root)
    }

    private fun signIn() {
        val number = phoneNumber.text.toString().trim()
        if (number.none { it.isDigit() }) {
            phoneNumber.error = ERROR_EMPTY
            return
        }
        FirebaseAuth.getInstance().signInWithPhoneNumber(number)
        setResult(RESULT_OK)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }
}
