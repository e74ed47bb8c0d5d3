/*
 * Suspends while the pager animates to the page before the current step.
 */
package com.example.pullit.ui.cooking

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

internal suspend fun scrollToPreviousStep(
    pagerState: PagerState,
    currentStepIndex: State<Int>
) {
    // Index 2 targets page 1.
    pagerState.animateScrollToPage(currentStepIndex.value - 1)
}
