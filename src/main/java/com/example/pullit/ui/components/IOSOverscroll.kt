package com.example.pullit.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * Wrapper that gives any screen rubber-band overscroll.
 *
 * Disables the stock Android glow (`LocalOverscrollConfiguration` set to null)
 * and places the content inside [IOSRubberBandBox] with its default settings.
 *
 *     WithIOSOverscroll {
 *         Box(Modifier.fillMaxSize()) { … }
 *     }
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WithIOSOverscroll(content: @Composable () -> Unit) {
    // A null configuration turns off the platform glow for everything inside, so it cannot show
    // alongside the rubber-band effect.
    CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
        IOSRubberBandBox {
            content()
        }
    }
}
