/*
 * Returned from a Compose DisposableEffect so that, when the effect leaves composition or restarts
 * on new keys, the observer stops receiving lifecycle events.
 */
package com.example.pullit.ui.cooking

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Disposes a [LifecycleEventObserver] by removing it from its [LifecycleOwner.lifecycle]. */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
