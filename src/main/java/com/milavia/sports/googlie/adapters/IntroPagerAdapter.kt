/*
 * Supplies a fixed five-page intro carousel. Each page inflates the same image layout, and
 * onBindViewHolder picks the drawable from the page position.
 */
package com.milavia.sports.googlie.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.milavia.sports.googlie.R

class IntroPagerAdapter : RecyclerView.Adapter<PagerVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerVH {
        return PagerVH(LayoutInflater.from(parent.context).inflate(R.layout.item_intro_page, parent, false))
    }

    /**
     * Positions 0 to 4 each map to one drawable. Any other position would leave the image
     * unchanged, but getItemCount stops at 5.
     */
    override fun onBindViewHolder(holder: PagerVH, position: Int) = with(holder.itemView) {
        if (position == 0) {
            findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.intro_bring_back_min)
        }
        if (position == 1) {
            findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.intro_you_11_min)
        }
        if (position == 2) {
            findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.intro_tap_to_bowl_min)
        }
        if (position == 3) {
            findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.intro_agressive_min)
        }
        if (position == 4) {
            findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.intro_test_knowlege_min)
        }
        // The with block returns its last expression, so Unit makes its result match
        // onBindViewHolder's return type.
        Unit
    }

    /**
     * This must stay equal to the number of positions handled in onBindViewHolder.
     */
    override fun getItemCount() = 5
}
