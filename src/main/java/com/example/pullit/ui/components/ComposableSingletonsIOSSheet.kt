package com.example.pullit.ui.components

import androidx.compose.runtime.Composable

internal object ComposableSingletonsIOSSheetKt {
    /**
     * Sheet slot content that draws only the grabber handle.
     */
    internal val `lambda$_6339842`: @Composable () -> Unit = {
        IOSGrabber()
    }
}
