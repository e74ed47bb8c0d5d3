/*
 * Jumps scrollPosition forward by snap slots from its current value, with no animation.
 */
package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapScrollBy(scrollPosition: Animatable<Float, AnimationVector1D>, snap: Float) {
    scrollPosition.snapTo(scrollPosition.value + snap)
}
