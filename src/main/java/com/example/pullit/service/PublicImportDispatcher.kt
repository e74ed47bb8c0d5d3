package com.example.pullit.service

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Process-wide hot bus for pending public recipe and cookbook ids.
 *
 * `replay = 1` so a consumer that subscribes after the id was emitted
 * still receives it; the consumer must call [clearReplay] (or
 * [clearCookbookReplay]) once the id has been handled, otherwise the same
 * id is replayed to every later subscriber.
 *
 * `extraBufferCapacity = 8` gives non-suspending `tryEmit` calls room to
 * buffer ids while collectors are slow.
 */
object PublicImportDispatcher {
    private val _pendingRecipeId = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 8,
    )
    private val _pendingCookbookId = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 8,
    )

    val pendingRecipeId: SharedFlow<String> = _pendingRecipeId.asSharedFlow()
    val pendingCookbookId: SharedFlow<String> = _pendingCookbookId.asSharedFlow()

    /**
     * Returns false and drops the id when slow collectors have filled every buffer slot. With no
     * collectors, the new id replaces the replayed one.
     */
    fun emit(recipeId: String): Boolean = _pendingRecipeId.tryEmit(recipeId)
    fun emitCookbook(cookbookId: String): Boolean = _pendingCookbookId.tryEmit(cookbookId)

    fun clearReplay() {
        // This only affects later subscribers. Ids already buffered for active collectors are
        // still delivered.
        _pendingRecipeId.resetReplayCache()
    }

    fun clearCookbookReplay() {
        _pendingCookbookId.resetReplayCache()
    }
}
