package com.example.pullit.ui.ai

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.pullit.ui.theme.error

/**
 * Holds each composable lambda as one shared instance, so every use reuses the same object.
 */
internal object ComposableSingletonsAiRecommendScreenKt {
  /**
   * Remove icon at 22dp, tinted with the theme error colour; "Remove" is its content description.
   */
  val lambda_884292193: @Composable () -> Unit = {
    Icon(Icons.Filled.RemoveCircle, "Remove", Modifier.size(22.dp), error)
  }

  // Empty composable content.
  val lambda_1904474712: @Composable () -> Unit = {
  }
}
