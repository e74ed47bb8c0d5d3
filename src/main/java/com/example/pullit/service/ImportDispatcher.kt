/*
 * Passes pending imports from whoever creates them to collectors of one app-wide shared flow,
 * replaying the latest import to late subscribers until clearReplay runs.
 */
package com.example.pullit.service

import com.example.pullit.data.share.PendingImport
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ImportDispatcher {
    private val _pending = MutableSharedFlow<PendingImport>(replay = 1, extraBufferCapacity = 32)
    val pending: SharedFlow<PendingImport> = _pending.asSharedFlow()

    /**
     * tryEmit never suspends; with no subscribers it only replaces the replayed item and returns
     * true.
     */
    fun emit(import: PendingImport): Boolean = _pending.tryEmit(import)

    /**
     * Later subscribers then get nothing until the next emit.
     */
    fun clearReplay() {
        _pending.resetReplayCache()
    }

    // Test-only
    fun resetForTest() {
        clearReplay()
    }
}
