/*
 * Wraps the composition's haptic feedback in an IOSHaptic and attaches it to clicks:
 * rememberIOSHaptic reads LocalHapticFeedback, and iosClickable builds on it so each click fires a
 * tap before the caller's handler.
 */
package com.example.pullit.ui.theme

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role

@Composable
fun rememberIOSHaptic(): IOSHaptic {
    val fb = LocalHapticFeedback.current
    // Keyed on fb, so a new wrapper is made only when the provided haptic feedback changes.
    return remember(fb) { IOSHaptic(fb) }
}

/** clickable + automatic haptic.tap(). Drop-in replacement for Modifier.clickable. */
fun Modifier.iosClickable(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val haptic = rememberIOSHaptic()
    this.clickable(
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = {
            haptic.tap()
            onClick()
        },
    )
}
