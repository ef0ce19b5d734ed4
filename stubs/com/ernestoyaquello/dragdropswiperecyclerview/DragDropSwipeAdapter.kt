// Stand-in for the drag-drop-swipe library's DragDropSwipeAdapter: a RecyclerView adapter over a list
// (dataSet) whose rows come from the DragDropSwipeRecyclerView's item layout; a drag reorders dataSet.
package com.ernestoyaquello.dragdropswiperecyclerview

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class DragDropSwipeAdapter<T, U : DragDropSwipeAdapter.ViewHolder>(dataSet: List<T> = emptyList()) :
    RecyclerView.Adapter<U>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val items: MutableList<T> = dataSet.toMutableList()
    private var recyclerView: DragDropSwipeRecyclerView? = null

    /** The items in their current order (a copy; setting it replaces them). */
    var dataSet: List<T>
        get() = items.toList()
        set(value) {
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

    abstract fun getViewHolder(itemView: View): U

    abstract fun onBindViewHolder(item: T, viewHolder: U, position: Int)

    /** The view that starts a drag of this row; null means the whole row. */
    abstract fun getViewToTouchToStartDraggingItem(item: T, viewHolder: U, position: Int): View?

    /** Moves one item to a new position, as a drag step does. */
    fun moveItem(previousPosition: Int, newPosition: Int) {
        items.add(newPosition, items.removeAt(previousPosition))
        notifyItemMoved(previousPosition, newPosition)
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView as? DragDropSwipeRecyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): U {
        val layoutId = (parent as? DragDropSwipeRecyclerView)?.itemLayoutId ?: 0
        check(layoutId != 0) { "DragDropSwipeRecyclerView has no item layout: set app:item_layout or itemLayoutId" }
        return getViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: U, position: Int) {
        val item = items[position]
        onBindViewHolder(item, holder, position)
        val handle = getViewToTouchToStartDraggingItem(item, holder, position) ?: holder.itemView
        if (recyclerView?.longPressToStartDragging != false) {
            handle.setOnTouchListener(null)
            handle.setOnLongClickListener { recyclerView?.startDragging(holder); recyclerView != null }
        } else {
            handle.setOnLongClickListener(null)
            handle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) recyclerView?.startDragging(holder)
                false
            }
        }
    }
}
