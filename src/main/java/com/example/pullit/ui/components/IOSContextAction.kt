package com.example.pullit.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** iOS `.contextMenu`-style action. */
data class IOSContextAction(
    val title: String,
    val icon: ImageVector? = null,
    val destructive: Boolean = false,
    val onClick: () -> Unit,
)
