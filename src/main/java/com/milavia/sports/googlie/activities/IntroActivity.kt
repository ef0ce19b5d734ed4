/*
 * Runs the intro walkthrough: a ViewPager2 of pages, a row of dot indicators and a next button.
 * initUI attaches the adapter, builds one dot for each adapter item, marks the current dot, and
 * keeps the dots in step with the pager through a page-change callback. The next button moves
 * forward one page, and on the last page it finishes the activity.
 */
package com.milavia.sports.googlie.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.milavia.sports.googlie.R
import com.milavia.sports.googlie.adapters.IntroPagerAdapter
import com.milavia.sports.googlie.services.models.Game
import kotlinx.android.synthetic.main.activity_intro.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IntroActivity : AppCompatActivity() {
    lateinit var game: Game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        CoroutineScope(Dispatchers.Main).launch {
            initUI()
        }
    }

    /**
     * The adapter is created when the activity is constructed, so initUI and the indicator code
     * all read the same instance and the same item count.
     */
    val introPagerAdapter = IntroPagerAdapter()

    private fun initUI() {
        introPager.adapter = introPagerAdapter
        setupPageIndicators()
        // Marks the first dot before any page change, so one dot is active from the start.
        setCurrentIndicator(0);
        introPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentIndicator(position)
            }
        })

        nextPageAction.setOnClickListener {
            // With three pages, at index 2 the check 2 + 1 < 3 fails, so the activity finishes
            // instead of moving to another page.
            if (introPager.currentItem + 1 < introPagerAdapter.itemCount) {
                introPager.currentItem = introPager.currentItem + 1;
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    finish()
                }
            }
        }
    }


    private fun setupPageIndicators() {
        val indicators = arrayOfNulls<ImageView>(introPagerAdapter.itemCount)
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Every dot shares this one LayoutParams object, which has 8-pixel left and right margins.
        layoutParams.setMargins(8, 0, 8, 0)
        for (index: Int in indicators.indices) {
            indicators[index] = ImageView(applicationContext)
            indicators[index]?.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.indicator))
            indicators[index]?.layoutParams = layoutParams
            pageIndicators.addView(indicators[index])
        }
    }

    private fun setCurrentIndicator(index: Int) {
        val childCount = pageIndicators.childCount
        for (i in 0 until childCount) {
            val imageView: ImageView = pageIndicators.getChildAt(i) as ImageView
            if (i == index) {
                imageView.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.indicator_active))
                // Assigning the same layoutParams again asks the view for a new layout pass after
                // its drawable changes.
                imageView.layoutParams = imageView.layoutParams
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.indicator))
                imageView.layoutParams = imageView.layoutParams
            }
        }
    }
}
