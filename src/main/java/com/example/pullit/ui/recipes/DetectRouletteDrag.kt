/*
 * Turns horizontal drags into roulette scrolling. Each drag event adds to dragOffset in slot
 * units. When the gesture ends or is cancelled, the offset is rounded to whole slots, cleared, and
 * applied to scrollPosition in a coroutine launched on scope.
 */
package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.round

internal suspend fun PointerInputScope.detectRouletteDrag(
    isShuffling: MutableState<Boolean>,
    scrollPosition: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    dragOffset: MutableFloatState
) {
    // isShuffling is read only once, on entry; detection then loops until this coroutine is
    // cancelled, so later changes to isShuffling do not stop it.
    if (!isShuffling.value) {
        // Example: dragging 150 px left gives dragAmount -150, so dragOffset grows by 2 slots.
        detectHorizontalDragGestures(
            onDragEnd = {
                val snap = round(dragOffset.floatValue)
                val finalPos = scrollPosition.value + snap
                dragOffset.floatValue = 0f
                scope.launch { snapToAndSettle(scrollPosition, finalPos) }
            },
            onDragCancel = {
                val snap = round(dragOffset.floatValue)
                dragOffset.floatValue = 0f
                scope.launch { snapScrollBy(scrollPosition, snap) }
            }
        ) { _, dragAmount ->
            // Convert the horizontal drag distance into slot units, reversed in direction.
            dragOffset.floatValue += -dragAmount / 75f
        }
    }
}
