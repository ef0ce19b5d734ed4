/*
 * Builds frame-by-frame image sequences from numbered asset paths and plays one of them according
 * to a ball's result string. Batting sequences draw on imageView, with a right or left set chosen
 * by isLeft. The 4 and 6 celebrations draw on celebrationImage and start only after the hit
 * sequence completes. Every path through play ends by calling onDone, either from the chosen
 * sequence's completion callback or at once for unmatched results. All sequences are built once in
 * init, before play can be called.
 */
package com.milavia.sports.googlie.utility

import android.content.Context
import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerAnimator(
    val context: Context,
    val imageView: ImageView,
    val celebrationImage: ImageView
) {

    private var hitAnimation: ImageAnimation? = null
    private var groundAnimation: ImageAnimation? = null
    private var outAnimation: ImageAnimation? = null
    private var extraAnimation: ImageAnimation? = null
    private var hitLeftAnimation: ImageAnimation? = null
    private var groundLeftAnimation: ImageAnimation? = null
    private var outLeftAnimation: ImageAnimation? = null
    private var extraLeftAnimation: ImageAnimation? = null
    private var score4Animation: ImageAnimation? = null
    private var score6Animation: ImageAnimation? = null

    init {

        val score4List = mutableListOf<String>()

        // The right-hand sets take slices of one frame series by index, e.g. ground uses frames
        // 31..100 and extra uses 101..233, while each left set starts at 0 in its own folder.
        hitAnimation = createAnimation(234, 342, "hit")
        groundAnimation = createAnimation(31, 100, "ground")
        outAnimation = createAnimation(343, 489, "out")
        extraAnimation = createAnimation(101, 233, "extra")

        hitLeftAnimation = createAnimation(0, 108, "left/hit")
        groundLeftAnimation = createAnimation(0, 69, "left/ground")
        outLeftAnimation = createAnimation(0, 146, "left/out")
        extraLeftAnimation = createAnimation(0, 132, "left/extra")

        // ------------ 4
        for (i in 400..447) {
            // Pads to three digits, so 400 yields "score-4/Score400.png"; the 6 set below adds a
            // hyphen, as in "Score-600.png".
            val formattedIndex = String.format("%03d", i)
            score4List.add("score-4/Score$formattedIndex.png")
        }

        score4Animation = ImageAnimation(context, celebrationImage, score4List)

        // --------------- 6
        val score6List = mutableListOf<String>()
        for (i in 600..646) {
            val formattedIndex = String.format("%03d", i)
            score6List.add("score-6/Score-$formattedIndex.png")
        }
        score6Animation = ImageAnimation(context, celebrationImage, score6List)


        // Only the two celebration sequences have their duration set; the batting sequences keep
        // whatever duration ImageAnimation starts with.
        score4Animation?.duration = 0
        score6Animation?.duration = 0
    }


    private fun createAnimation(
        startIndex: Int,
        endIndex: Int,
        path: String
    ): ImageAnimation {
        val animationList = mutableListOf<String>()
        for (i in startIndex..endIndex) {
            // Index 31 becomes "031", giving "ground/Cricket_Final16_1_00031.png"; an index above
            // 999 would produce four digits.
            val formattedIndex = String.format("%03d", i)
            animationList.add("$path/$baseFileName$formattedIndex.png")
        }
        return ImageAnimation(context, imageView, animationList)
    }


    /**
     * The result is matched as a string: "0" and "1" play ground, "2" and "3" play extra, "4" to
     * "6" play hit, and "w" plays out. Every field is assigned in init, so each ?. call reaches
     * play.
     */
    fun play(runsScored: String, isLeft: Boolean, onDone: () -> Unit) {
        when (runsScored) {
            "0", "1" -> {
                // hit ground
                val animation = if (isLeft) groundLeftAnimation else groundAnimation
                animation?.play {
                    onDone()
                }
            }

            "2", "3" -> {
                // Extra Runs
                val animation = if (isLeft) extraLeftAnimation else extraAnimation
                animation?.play {
                    onDone()
                }
            }

            "4","5", "6" -> {
                // Hit Animation
                val animation = if (isLeft) hitLeftAnimation else hitAnimation
                animation?.play {

                    // View changes are posted to the main dispatcher. For "5" no celebration runs,
                    // so onDone fires right after the hit.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Hit For 4
                        if (runsScored == "4") {
                            celebrationImage.visibility = View.VISIBLE
                            score4Animation?.play {
                                CoroutineScope(Dispatchers.Main).launch {
                                    celebrationImage.visibility = View.GONE
                                }
                                // Here the bitmap is cleared directly in score4's callback,
                                // outside the main-thread launch, whereas the 6 branch clears it
                                // inside its launch.
                                celebrationImage.setImageBitmap(null)
                                onDone()
                            }
                        } else if(runsScored == "6") {
                            /// Hit For 6
                            celebrationImage.visibility = View.VISIBLE
                            score6Animation?.play {
                                CoroutineScope(Dispatchers.Main).launch {
                                    celebrationImage.visibility = View.GONE
                                    celebrationImage.setImageBitmap(null)
                                }
                                onDone()
                            }
                        }else onDone()
                    }

                }
            }

            "w" -> {
                // Player Out
                val animation = if (isLeft) outLeftAnimation else outAnimation
                animation?.play {
                    onDone()
                }
            }

            else -> onDone() // Immediately finish for unsupported values
        }
    }
}
