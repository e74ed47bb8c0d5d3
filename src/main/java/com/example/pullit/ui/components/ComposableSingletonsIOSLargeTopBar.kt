package com.example.pullit.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsIOSLargeTopBarKt {
  /**
   * Row-scoped slot that draws nothing.
   */
  internal val `lambda$_106014017`: @Composable RowScope.() -> Unit = {}

  /**
   * Plain slot that draws nothing.
   */
  internal val `lambda$242934369`: @Composable () -> Unit = {}
}
