package com.example.pullit.data.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Coordinates push triggers:
 *  - Events arrive via MutableSharedFlow
 *  - Debounced: after quiet period of [debounceMs], a single push fires
 *  - Signals are handled one at a time; signals arriving during a push
 *    collapse into a single follow-up via debounce and conflate
 *
 * Also exposes an imperative [enqueuePush] to request a deferred push.
 */
class SyncScheduler(
    private val engine: ISyncEngine,
    private val userIdProvider: () -> String?,
    private val scope: CoroutineScope,
    private val debounceMs: Long = 2000L,
) {
    /**
     * replay = 1 keeps the latest signal for the collector started in init, and the extra buffer
     * lets tryEmit succeed without suspending.
     */
    private val dirtyFlow = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 64)

    init {
        // Debounce before the signal is consumed: one push per quiet period,
        // not a push per signal.
        dirtyFlow
            .debounce(debounceMs)
            .conflate()
            .onEach {
                // With no signed-in user the signal is dropped, not retried later.
                val uid = userIdProvider() ?: return@onEach
                // Catching here keeps the collector alive, since an exception escaping onEach
                // would cancel the flow and stop every later push.
                try {
                    engine.pushAll(uid)
                } catch (e: Throwable) {
                    System.err.println("[SyncScheduler] pushAll failed: ${e.message}")
                }
            }
            .launchIn(scope)
    }

    /** Signal "local state changed, push when appropriate". */
    fun enqueuePush() {
        // Non-suspending, and the returned result is ignored, so a signal refused by a full buffer
        // is lost.
        dirtyFlow.tryEmit(Unit)
    }

    /**
     * Pulls immediately, bypassing the debounce queue.
     */
    suspend fun pullNow() {
        val uid = userIdProvider() ?: return
        try {
            engine.pullAll(uid)
        } catch (e: Throwable) {
            System.err.println("[SyncScheduler] pullAll failed: ${e.message}")
        }
    }

    /**
     * Pushes at once, skipping the debounce. Failures are logged, not rethrown.
     */
    suspend fun pushNow() {
        val uid = userIdProvider() ?: return
        try {
            engine.pushAll(uid)
        } catch (e: Throwable) {
            System.err.println("[SyncScheduler] pushAll failed: ${e.message}")
        }
    }
}
