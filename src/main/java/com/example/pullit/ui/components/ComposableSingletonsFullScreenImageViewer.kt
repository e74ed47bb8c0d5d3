package com.example.pullit.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsFullScreenImageViewerKt {
  /**
   * One shared close-icon lambda, tinted white, reused instead of building a new one on each call.
   */
  internal val `lambda$1144767058`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Close, contentDescription = "Close",
        tint = Color.White
    )
  }
}
