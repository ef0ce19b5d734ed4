/*
 * A plain view holder that wraps one intro page view for IntroPagerAdapter.
 */
package com.milavia.sports.googlie.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PagerVH(item: View) : RecyclerView.ViewHolder(item)
