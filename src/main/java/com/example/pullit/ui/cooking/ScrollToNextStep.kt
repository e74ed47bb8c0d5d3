/*
 * Suspends while the pager animates to the page after the current step.
 */
package com.example.pullit.ui.cooking

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

internal suspend fun scrollToNextStep(
    pagerState: PagerState,
    currentStepIndex: State<Int>
) {
    // Index 2 targets page 3.
    pagerState.animateScrollToPage(currentStepIndex.value + 1)
}
