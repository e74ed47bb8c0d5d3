/*
 * Detaches the observer from the owner's lifecycle when the Compose effect returning this result
 * is disposed, on leaving composition or on a key change.
 */
package com.example.pullit.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class UpdateLifecycleObserverDisposable(
    private val updateLifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        updateLifecycleOwner.lifecycle.removeObserver(observer)
    }
}
