/*
 * Jumps scrollPosition to finalPos, then springs it to the nearest whole slot. For example, a
 * finalPos of 3.4 snaps there first and then settles on 3.
 */
package com.example.pullit.ui.recipes

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlin.math.round

internal suspend fun snapToAndSettle(scrollPosition: Animatable<Float, AnimationVector1D>, finalPos: Float) {
    scrollPosition.snapTo(finalPos)
    // Settle onto the nearest whole slot with a spring.
    scrollPosition.animateTo(
        round(scrollPosition.value),
        spring(dampingRatio = 0.75f, stiffness = 1500f)
    )
}
