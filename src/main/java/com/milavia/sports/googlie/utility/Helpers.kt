/*
 * Stateless helpers for display formatting, invite text, dp conversion and sharing a snapshot of a
 * view. The functions share no state, and getBitmapFromView produces the kind of bitmap that
 * shareBitmap writes to the media store and offers through the system chooser.
 */
package com.milavia.sports.googlie.utility

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import kotlin.math.min

val inviteText: String get() {
    val options = listOf(
        "Think you know more about cricket than me? Prove it! I challenge you to a game of Googlie!",
        "Googlie will prove once and for all who is the master of cricket knowledge!",
        "Too chicken to display your ignorance of cricket? No? Then play a game of Googlie with me!",
        "How well do you think you know cricket? Not good enough. Prove me wrong by beating me at Googlie!",
        "Sachin or Lara...Who is better? Lets find out by playing a game of Googlie",
        "McGrath or Malinga...who is a better death bowler? Lets find out by playing a game of Googlie",
        "Everyone thinks they are a cricket guru...till they play Googlie and find out. Come play with me"
    )
    // Shuffles a copy and takes its head, so each call picks one message at random.
    return options.shuffled().first()
}

fun oversString(ballsBowled: Int, ballsPerOver: Int): String {
    // Whole overs go before the dot and leftover balls after it, so 14 balls at 6 per over gives
    // "2.2"; ballsPerOver must be nonzero.
    return "${ballsBowled / ballsPerOver}.${ballsBowled % ballsPerOver}"
}

fun displayTransform(input: String, maxLength: Int = 8): String {
    val l = min(maxLength, input.length)
    return input.substring(0, l)
}

@JvmName("displayTransformOf")
fun String.displayTransform(maxLength: Int = 8): String = displayTransform(this, maxLength)

fun displayNameInShort(input: String): String {
    var userName = " "
    val namesArray = input.split(" ")
    // Two to four space-separated parts give the first initial plus the last part, so "first
    // middle last" becomes "f last"; any other count keeps the single space.
    when (namesArray.size) {
        1 -> {
            userName = namesArray[0]
        }
        2 -> {
            userName = namesArray[0][0].toString() + " " + namesArray[1]
        }
        3 -> {
            userName = namesArray[0][0].toString() + " " + namesArray[2]
        }
        4 -> {
            userName = namesArray[0][0].toString() + " " + namesArray[3]
        }
    }
    return userName
}

@JvmName("displayNameInShortOf")
fun String.displayNameInShort(): String = displayNameInShort(this)

/**
 * The view must already be laid out with nonzero width and height, because createBitmap rejects
 * zero sizes.
 */
fun getBitmapFromView(view: View): Bitmap {
    val returnedBitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(returnedBitmap)
    //Draw view content
    view.draw(canvas)
    return returnedBitmap
}

fun shareBitmap(context: Context, bitmap: Bitmap) {
    // Stores the bitmap in the device's image store and returns its content URI as a string, which
    // is then attached as the stream extra; when the store refuses the image, nothing is shared.
    val path = MediaStore.Images.Media.insertImage(
        context.contentResolver,
        bitmap,
        "Certificate",
        null
    ) ?: return
    val uri: Uri = Uri.parse(path)
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.type = "image/*"
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
    context.startActivity(Intent.createChooser(shareIntent, "Choose app"))
}

fun getAggressionString(aggression: Float): String {
    val a = (aggression * 100).toInt()

    // Ranges are tried in order, so a shared end goes to the earlier label; 0.5 becomes 50 and
    // matches the second range first, giving "defensive".
    return when (a) {
        in 0..24 -> "super defensive"
        in 24..51 -> "defensive"
        in 50..75 -> "aggressive"
        else -> "super aggressive"
    }
}

@JvmName("getAggressionStringOf")
fun Float.getAggressionString(): String = getAggressionString(this)


fun getPixelValue(context: Context, dimenId: Int): Int {
    val resources = context.resources
    // Scales the number as dp by the screen density and truncates the result, so 16 at density 2.0
    // gives 32.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dimenId.toFloat(),
        resources.displayMetrics
    ).toInt()
}
