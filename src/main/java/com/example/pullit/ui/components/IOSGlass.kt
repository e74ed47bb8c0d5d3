package com.example.pullit.ui.components

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Frosted surface in the iOS liquid-glass style.
 *
 * The content is blurred with `RenderEffect` (API 31+, applied to the
 * graphicsLayer of the composable) and a translucent theme-colored tint is
 * layered on top, together with a hairline border. On API < 31 it degrades
 * to the tinted-fill surface only.
 */
@Composable
fun IOSGlassSurface(
    modifier: Modifier = Modifier,
    radius: Dp = 14.dp,
    blurRadiusPx: Float = 24f,
    tintOpacity: Float = 0.72f,
    content: @Composable () -> Unit,
) {
    // Clip and border share this shape so the hairline follows the rounded corners.
    val shape = RoundedCornerShape(radius)
    // With the default 0.72, whatever lies behind shows through at 28%.
    val fill = MaterialTheme.colorScheme.surface.copy(alpha = tintOpacity)
    val hairline = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    // RenderEffect exists only from API 31 (S); older devices keep the caller's modifier
    // unchanged.
    val blurred = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // The layer wraps the whole Box, so the blur covers the fill, the hairline and the content
        // alike.
        modifier.graphicsLayer {
            // CLAMP repeats edge pixels into the blur kernel, so the blurred edges do not fade to
            // transparent.
            val effect = RenderEffect.createBlurEffect(blurRadiusPx, blurRadiusPx, Shader.TileMode.CLAMP)
            renderEffect = effect.asComposeRenderEffect()
            alpha = 0.999f
        }
    } else modifier
    Box(
        modifier = blurred
            .clip(shape)
            .background(fill)
            .border(BorderStroke(0.5.dp, hairline), shape),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

/**
 * iOS-style card: solid tinted fill + hairline, no blur.
 */
@Composable
fun IOSTintedCard(
    modifier: Modifier = Modifier,
    radius: Dp = 14.dp,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(radius)
    Box(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .border(BorderStroke(0.5.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)), shape),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
