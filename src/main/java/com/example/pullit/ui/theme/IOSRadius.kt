package com.example.pullit.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object IOSRadius {
    val sm: Dp = 8.dp       // small chips, badges
    val md: Dp = 12.dp      // small chat bubbles
    val lg: Dp = 16.dp      // default corner radius (iOS continuous)
    val xl: Dp = 20.dp      // text inputs, large cards
    /**
     * 9999.dp is far beyond any half-height, so the corner clamps and the shape becomes a pill.
     */
    val full: Dp = 9999.dp  // fully rounded — chips, bubbles
}
