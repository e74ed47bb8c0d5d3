package com.example.pullit.data.sync

import com.example.pullit.data.model.GroceryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Push a batch of grocery rows directly, then mark them clean locally.
 * A remote failure propagates to the caller and leaves the rows dirty.
 */
internal suspend fun SyncEngine.pushGroceryItems(items: List<GroceryItem>, userId: String) = withContext(Dispatchers.IO) {
    // An empty batch skips both the lock and the remote call.
    if (items.isEmpty()) return@withContext
    syncMutex.withLock {
        remote.upsertGroceryItems(items.map { it.toSupabase(userId) })
        // If the upsert throws, this never runs, so the rows stay dirty for a later push.
        db.groceryDao().markClean(items.map { it.id })
    }
}
