/*
 * Draws an animated ring of eight rounded spokes on a Canvas. An infinite transition drives one
 * phase value, and each frame turns it into a per-spoke alpha, so a bright spot appears to travel
 * clockwise around the ring.
 */
package com.example.pullit.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** iOS-style 8-spoke loading indicator (fades as it rotates, seamless loop). */
@Composable
fun IOSActivityIndicator(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.onSurface,
    size: Dp = 28.dp
) {
    val spokes = 8
    val t = rememberInfiniteTransition(label = "ios_activity")
    // Phase runs linearly from 0 to 8 every 800 ms and then restarts. Because 8 and 0 give the
    // same alphas modulo 8, the jump back is invisible.
    val phase by t.animateFloat(
        0f, spokes.toFloat(),
        infiniteRepeatable(tween(800, easing = LinearEasing), RepeatMode.Restart),
        label = "ios_activity_phase"
    )
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val cx = w / 2f
        val cy = h / 2f
        // Taking the smaller half keeps the ring circular on a non-square canvas. Each spoke's
        // outer end sits at 0.4 + 0.55 = 0.95 of half, so it stays inside the canvas.
        val half = min(cx, cy)
        val spokeLen = half * 0.55f
        val spokeWidth = half * 0.22f
        val innerRadius = half * 0.4f
        for (i in 0 until spokes) {
            // This is the spoke's distance behind the phase, in the range 0 to 8. The added spokes
            // term keeps the value positive before the modulo.
            val pos = (phase - i + spokes) % spokes
            // Alpha falls from 1 down to 0.3. For example, at phase 3, spoke 3 gets alpha 1, spoke
            // 2 gets 0.9125, and spoke 4 gets 0.3875.
            val alpha = 1f - (pos / spokes) * 0.7f
            // Subtracting π/2 puts spoke 0 at the top. With y pointing down, increasing i moves
            // the spokes clockwise.
            val angle = Math.PI * 2 * i / spokes - Math.PI / 2
            val cosA = cos(angle).toFloat()
            val sinA = sin(angle).toFloat()
            val midX = cx + cosA * (innerRadius + spokeLen / 2f)
            val midY = cy + sinA * (innerRadius + spokeLen / 2f)
            // The rect is laid out vertically around its midpoint, then rotated by angle + π/2 so
            // it points along its radius. For spoke 0 this rotation is 0 degrees.
            rotate(Math.toDegrees((angle + Math.PI / 2).toDouble()).toFloat(), Offset(midX, midY)) {
                drawRoundRect(
                    color = color.copy(alpha = alpha),
                    topLeft = Offset(midX - spokeWidth / 2f, midY - spokeLen / 2f),
                    size = Size(spokeWidth, spokeLen),
                    cornerRadius = CornerRadius(spokeWidth / 2f, spokeWidth / 2f)
                )
            }
        }
    }
}
