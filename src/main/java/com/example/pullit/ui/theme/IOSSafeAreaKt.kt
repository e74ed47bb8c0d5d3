@file:JvmName("IOSSafeAreaKt")

package com.example.pullit.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Plain padding doesn't consume the insets, so a descendant that applies them again pads twice.
 */
@Composable
fun Modifier.iosSafeAreaPadding(): Modifier =
    this.padding(WindowInsets.safeDrawing.asPaddingValues())
