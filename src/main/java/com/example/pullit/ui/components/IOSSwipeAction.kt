package com.example.pullit.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One trailing action that [IOSSwipeRow] reveals when the row is swiped left. */
data class IOSSwipeAction(
    val label: String,
    val icon: ImageVector,
    val background: Color,
    val tint: Color = Color.White,
    val onClick: () -> Unit,
)
