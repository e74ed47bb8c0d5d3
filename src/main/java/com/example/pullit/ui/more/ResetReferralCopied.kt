/*
 * Waits two seconds, then clears the copied flag.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetReferralCopied(copied: MutableState<Boolean>) {
    delay(2_000)
    copied.value = false
}
