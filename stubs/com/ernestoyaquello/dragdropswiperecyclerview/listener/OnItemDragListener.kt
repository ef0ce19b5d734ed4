// Stand-in for the drag-drop-swipe library's OnItemDragListener: told of each step of a drag and of
// the drop, with positions in the adapter's dataSet.
package com.ernestoyaquello.dragdropswiperecyclerview.listener

interface OnItemDragListener<T> {
    fun onItemDragged(previousPosition: Int, newPosition: Int, item: T)

    fun onItemDropped(initialPosition: Int, finalPosition: Int, item: T)
}
