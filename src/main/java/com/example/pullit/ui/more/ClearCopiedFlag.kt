package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Auto-reset the "Copied!" indicator after 2 seconds. */
suspend fun clearCopiedFlag(copied: MutableState<Boolean>) {
    // Cancelling during this delay skips the reset, so the flag stays true.
    delay(2_000)
    copied.value = false
}
