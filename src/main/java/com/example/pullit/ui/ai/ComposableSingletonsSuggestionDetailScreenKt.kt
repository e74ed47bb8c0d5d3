package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSuggestionDetailScreenKt {
  /**
   * Back arrow that mirrors in right-to-left layouts; "Back" is its content description.
   */
  val lambda_146290872: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
  }

  // Empty composable content.
  val lambda_93480290: @Composable () -> Unit = {
  }

  /**
   * Can be used only as lazy list item content, where it adds 24dp of vertical space.
   */
  val lambda_1790993736: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }
}
