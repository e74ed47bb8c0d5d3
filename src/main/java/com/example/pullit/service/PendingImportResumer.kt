package com.example.pullit.service

import com.example.pullit.auth.AuthManager
import com.example.pullit.data.share.PendingImport
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.viewmodel.BackgroundGenerationState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Drains [PendingImportStore] each time its flow emits.
 *
 * Uses [activeCountProvider] (by default [BackgroundGenerationState.activeTasks]) as the
 * concurrency gauge — if [maxConcurrent] or more tasks are already in flight, the resumer
 * waits [pollIntervalMs] and checks again before dispatching another. Each pending import
 * is removed from the queue *before* dispatch, so an item is dispatched at most once.
 *
 * The [Job] returned by [start] can be cancelled through [stop] to pause queue draining.
 */
class PendingImportResumer(
    private val store: PendingImportStore,
    private val authUserIdProvider: () -> String?,
    private val dispatch: suspend (PendingImport) -> Unit,
    private val scope: CoroutineScope,
    private val activeCountProvider: () -> Int = { BackgroundGenerationState.activeTasks.size },
    private val maxConcurrent: Int = 2,
    private val pollIntervalMs: Long = 750L,
) {
    constructor(
        store: PendingImportStore,
        auth: AuthManager,
        dispatch: suspend (PendingImport) -> Unit,
        scope: CoroutineScope,
    ) : this(
        store = store,
        authUserIdProvider = { auth.currentUserId },
        dispatch = dispatch,
        scope = scope,
    )

    @Volatile private var job: Job? = null

    fun start(): Job {
        // Repeated calls return the running job instead of launching a second collector.
        job?.let { return it }
        val launched = scope.launch {
            // Drain whenever the store's flow emits.
            store.flow.collect {
                // Runs inside collect, so further store emissions wait until this drain returns.
                drainLoop()
            }
        }
        job = launched
        return launched
    }

    // Clearing the job lets a later start() launch a fresh collector.
    fun stop() {
        job?.cancel()
        job = null
    }

    private suspend fun drainLoop() {
        while (true) {
            val pending = store.list()
            if (pending.isEmpty()) return
            // Items stay queued; the next store emission retries the drain.
            if (authUserIdProvider() == null) return  // nothing to do until signed in
            // Respect concurrency budget.
            if (activeCountProvider() >= maxConcurrent) {
                delay(pollIntervalMs)
                // Still at the limit after waiting: re-read the list and check again. Otherwise
                // fall through and dispatch.
                if (activeCountProvider() >= maxConcurrent) continue
            }
            val next = pending.first()
            // Remove first, dispatch second: at-most-once delivery.
            store.remove(next.id)
            try {
                // Awaited, so this loop dispatches one item at a time. Parallelism comes only from
                // work counted by activeCountProvider.
                dispatch(next)
            } catch (e: Throwable) {
                // A stop() cancels the loop; any other failure is swallowed so a single bad item
                // doesn't kill it.
                if (e is CancellationException) throw e
                System.err.println("[PendingImportResumer] dispatch failed: ${e.message}")
            }
        }
    }
}
