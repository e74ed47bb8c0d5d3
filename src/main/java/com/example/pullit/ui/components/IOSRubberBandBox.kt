package com.example.pullit.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import com.example.pullit.ui.theme.IOSMotion
import kotlinx.coroutines.launch

/**
 * Rubber-band overscroll: a drag that the scrolling content inside can no longer take moves the
 * content with growing resistance ([resistance] of the finger's travel), and on release it springs
 * back to rest.
 */
@Composable
fun IOSRubberBandBox(
    modifier: Modifier = Modifier,
    resistance: Float = 0.4f,
    content: @Composable () -> Unit,
) {
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val connection = remember(resistance) {
        object : NestedScrollConnection {
            // While stretched, a drag back towards rest first undoes the stretch.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val current = offset.value
                if (source != NestedScrollSource.UserInput || current == 0f || available.y * current >= 0f) return Offset.Zero
                val next = if (current > 0f) (current + available.y).coerceAtLeast(0f) else (current + available.y).coerceAtMost(0f)
                scope.launch { offset.snapTo(next) }
                return Offset(0f, next - current)
            }

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (source != NestedScrollSource.UserInput || available.y == 0f) return Offset.Zero
                // Resistance grows with the stretch, so the content never runs far from its edge.
                val damping = resistance / (1f + kotlin.math.abs(offset.value) / 300f)
                scope.launch { offset.snapTo(offset.value + available.y * damping) }
                return Offset(0f, available.y)
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (offset.value != 0f) offset.animateTo(0f, IOSMotion.snappy())
                return Velocity.Zero
            }
        }
    }
    Box(modifier.nestedScroll(connection).graphicsLayer { translationY = offset.value }) {
        content()
    }
}
