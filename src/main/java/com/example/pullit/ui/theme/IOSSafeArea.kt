/*
 * Exposes window inset sets under shorter names, plus a modifier that pads content by the
 * safe-drawing insets.
 */
package com.example.pullit.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object IOSSafeArea {
    val drawing: WindowInsets @Composable get() = WindowInsets.safeDrawing
    val top: WindowInsets @Composable get() = WindowInsets.statusBars
    val bottom: WindowInsets @Composable get() = WindowInsets.navigationBars
}

/**
 * Converts safeDrawing to padding, keeping content clear of system bars, display cutouts and the
 * keyboard.
 */
@Composable
fun Modifier.iosSafeAreaPadding(): Modifier =
    this.padding(WindowInsets.safeDrawing.asPaddingValues())
