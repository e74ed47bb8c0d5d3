package com.example.pullit.ui.theme

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/** iOS-like animation curves. */
object IOSMotion {
    /** A quick spring that settles without visible bounce, as iOS's snappy animation does. */
    fun <T> snappy(): SpringSpec<T> = spring(dampingRatio = 0.85f, stiffness = Spring.StiffnessMediumLow * 2)
}
