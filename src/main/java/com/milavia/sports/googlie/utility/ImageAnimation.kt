/*
 * Plays a list of asset images as a frame animation in an ImageView, with one frame every duration
 * milliseconds. Each play call schedules a single timer task. That task shows the next frame on
 * the main thread and then calls play again. Once past the last frame, it resets the index and
 * calls onDone.
 */
package com.milavia.sports.googlie.utility

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageAnimation(
    val context: Context,
    val imageView: ImageView,
    val images: List<String>
) {
    var duration = 5L
    private var timer: TimerTask? = null
    private var currentIndex = 0

    fun play(onDone: () -> Unit) {
        // Cancelling the pending task first stops two chains from advancing the shared
        // currentIndex at the same time.
        timer?.let {
            it.cancel()
            timer = null
        }
        val t = Timer("UpdateServices", false)
        val task = object : TimerTask() {
            override fun run() {
                // Each timer runs this one task, so its thread ends here.
                t.cancel()
                CoroutineScope(Dispatchers.Main).launch {
                    if (currentIndex >= images.size) {
                        currentIndex = 0
                        onDone()
                        return@launch
                    }
                    val fileName = images[currentIndex]
                    currentIndex++
                    val bitmap = context.assets.open(fileName).use { BitmapFactory.decodeStream(it) }
                    imageView.setImageBitmap(bitmap)
                    play(onDone)
                }
            }
        }
        t.schedule(task, duration)
        timer = task
    }
}
