package com.example.pullit.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable

object IOSSafeArea {
    val drawing: WindowInsets @Composable get() = WindowInsets.safeDrawing
    val top: WindowInsets @Composable get() = WindowInsets.statusBars
    val bottom: WindowInsets @Composable get() = WindowInsets.navigationBars
}
