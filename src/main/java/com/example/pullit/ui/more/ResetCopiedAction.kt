/*
 * Clears the copied flag two seconds after it is started, so a copied indicator shows only
 * briefly.
 */
package com.example.pullit.ui.more

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ResetCopiedAction(
    private val copiedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during this delay, copiedState keeps its true value.
        delay(2000L)
        copiedState.value = false
    }
}
