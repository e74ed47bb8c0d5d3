package com.example.pullit.ui.recipes

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.PointerInputScope
import com.example.pullit.data.model.Recipe

private suspend fun PointerInputScope.detectCustomRecipeDrag(
    index: Int,
    draggingIndex: MutableState<Int?>,
    draggingOffset: MutableFloatState,
    listState: LazyListState,
    ordered: SnapshotStateList<Recipe>,
) {
    // Dragging starts only after a long press; end and cancel both clear index and offset so no
    // item stays shifted.
    detectDragGesturesAfterLongPress(
        onDragStart = {
            draggingIndex.value = index
            draggingOffset.floatValue = 0f
        },
        onDragEnd = {
            draggingIndex.value = null
            draggingOffset.floatValue = 0f
        },
        onDragCancel = {
            draggingIndex.value = null
            draggingOffset.floatValue = 0f
        },
        onDrag = { change, dragAmount ->
            change.consume()
            draggingOffset.floatValue += dragAmount.y
            val fromIndex = draggingIndex.value ?: return@detectDragGesturesAfterLongPress
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            val draggedInfo = visibleItems.firstOrNull { it.index == fromIndex }
                ?: return@detectDragGesturesAfterLongPress
            // Swap with the visible item that the dragged item's center currently lies over
            val draggedCenter = draggedInfo.offset + draggingOffset.floatValue + draggedInfo.size / 2f
            val target = visibleItems.firstOrNull { item ->
                item.index != fromIndex &&
                    draggedCenter >= item.offset &&
                    draggedCenter <= item.offset + item.size
            } ?: return@detectDragGesturesAfterLongPress

            if (target.index in ordered.indices && target.index != fromIndex) {
                // Removing then inserting at target.index moves the recipe there and shifts the
                // items in between by one.
                val draggedRecipe = ordered.removeAt(fromIndex)
                ordered.add(target.index, draggedRecipe)
                draggingIndex.value = target.index
                // The dragged item's slot moved by the target's height, so the offset is reduced
                // by it to keep the item under the finger: moving down past a 120px item turns an
                // offset of 130 into 10.
                draggingOffset.floatValue +=
                    if (target.index > fromIndex) -target.size.toFloat() else target.size.toFloat()
            }
        },
    )
}
