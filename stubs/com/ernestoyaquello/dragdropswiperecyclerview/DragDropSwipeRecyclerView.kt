// Stand-in for the drag-drop-swipe library's DragDropSwipeRecyclerView: a RecyclerView whose items can
// be dragged into a new order (androidx ItemTouchHelper). Rows are inflated from the item layout
// (XML attribute item_layout, e.g. app:item_layout="@layout/...", or itemLayoutId); a drag starts by
// long-pressing (or, with longPressToStartDragging false, touching) the adapter's drag handle view.
package com.ernestoyaquello.dragdropswiperecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener

open class DragDropSwipeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    enum class ListOrientation { VERTICAL_LIST_WITH_VERTICAL_DRAGGING }

    /**
     * Stored but never read in this stub: dragging is always up and down, while the library's
     * orientation chooses drag directions.
     */
    var orientation: ListOrientation? = null

    var dragListener: OnItemDragListener<*>? = null

    var longPressToStartDragging: Boolean = false

    /** The layout each row is inflated from. */
    var itemLayoutId: Int = attrs?.let { a ->
        (0 until a.attributeCount).firstOrNull { a.getAttributeName(it) == "item_layout" }
            ?.let { a.getAttributeResourceValue(it, 0) }
    } ?: 0

    private var dragFrom = -1
    private var dragTo = -1

    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun isLongPressDragEnabled(): Boolean = false

        // Swiping is always off in this stub, while the library also supports swiping items away.
        override fun isItemViewSwipeEnabled(): Boolean = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            val dragAdapter = adapter as? DragDropSwipeAdapter<*, *> ?: return false
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            dragAdapter.moveItem(from, to)
            if (dragFrom == -1) dragFrom = from
            dragTo = to
            notifyDragListener { it.onItemDragged(from, to, dragAdapter.dataSet[to]) }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val dragAdapter = adapter as? DragDropSwipeAdapter<*, *>
            if (dragFrom != -1 && dragAdapter != null) {
                val (from, to) = dragFrom to dragTo
                notifyDragListener { it.onItemDropped(from, to, dragAdapter.dataSet[to]) }
            }
            dragFrom = -1
            dragTo = -1
        }
    })

    init {
        itemTouchHelper.attachToRecyclerView(this)
    }

    internal fun startDragging(viewHolder: RecyclerView.ViewHolder) = itemTouchHelper.startDrag(viewHolder)

    @Suppress("UNCHECKED_CAST")
    private fun notifyDragListener(call: (OnItemDragListener<Any?>) -> Unit) {
        (dragListener as? OnItemDragListener<Any?>)?.let(call)
    }
}
