/*
 * Installs tap handling for a grocery row: every tap toggles the check, and a long press opens the
 * move menu only when canMove is true.
 */
package com.example.pullit.ui.mealplan

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.groceryRowTapGestures(
    canMove: Boolean,
    moveMenuOpen: MutableState<Boolean>,
    onToggleCheck: () -> Unit,
) {
    if (canMove) {
        detectTapGestures(
            onTap = { onToggleCheck() },
            onLongPress = { moveMenuOpen.value = true },
        )
    } else {
        detectTapGestures(onTap = { onToggleCheck() })
    }
}
