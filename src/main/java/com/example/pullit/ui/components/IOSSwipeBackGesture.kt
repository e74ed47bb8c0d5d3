package com.example.pullit.ui.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * iOS edge swipe back: a rightward drag that starts at the left edge and travels far enough pops
 * the back stack. Drags starting elsewhere are left to the content.
 */
fun Modifier.iosSwipeBackGesture(navController: NavHostController): Modifier = pointerInput(navController) {
    val edgeWidth = 24.dp.toPx()
    val backDistance = 80.dp.toPx()
    var fromEdge = false
    var travelled = 0f
    detectHorizontalDragGestures(
        onDragStart = { start ->
            // The start is reported once the touch slop is crossed, so the slop counts as edge.
            fromEdge = start.x <= edgeWidth + viewConfiguration.touchSlop
            travelled = 0f
        },
        onDragEnd = {
            if (fromEdge && travelled >= backDistance && navController.previousBackStackEntry != null) {
                navController.popBackStack()
            }
        },
    ) { change, dragAmount ->
        if (fromEdge) {
            change.consume()
            travelled += dragAmount
        }
    }
}
