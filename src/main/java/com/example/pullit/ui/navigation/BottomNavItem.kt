package com.example.pullit.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/** One tab of the bottom bar: its destination, label and the icons for its two states. */
data class BottomNavItem(
    val screen: Screen,
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
