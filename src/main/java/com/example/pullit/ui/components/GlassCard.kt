/*
 * Draws a rounded card by wrapping the caller's content in a Material3 Surface that gets a soft
 * shadow, the theme's surface fill and a thin outline border at 30% of the theme outline alpha.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * iOS-style card: hairline border + high-radius + soft shadow.
 * Wraps Surface + Modifier.shadow.
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    radius: Dp = 16.dp,
    content: @Composable () -> Unit
) {
    // The shadow and the Surface both use RoundedCornerShape(radius), so the shadow follows the
    // same corners the Surface clips to. The shadow is chained after the caller's modifier, so any
    // padding the caller passes sits outside the shadow.
    Surface(
        modifier = modifier.shadow(
            elevation = 6.dp,
            shape = RoundedCornerShape(radius),
            ambientColor = Color(0x0F3D2C1E),
            spotColor = Color(0x0F3D2C1E)
        ),
        shape = RoundedCornerShape(radius),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
    ) { content() }
}
