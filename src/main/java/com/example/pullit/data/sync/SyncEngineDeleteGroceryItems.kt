package com.example.pullit.data.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Delete grocery rows on Supabase first, then drop the local rows. Remote
 * failures are logged and swallowed so the local delete still happens.
 */
internal suspend fun SyncEngine.deleteGroceryItems(ids: List<String>, userId: String) = withContext(Dispatchers.IO) {
    // An empty list returns before taking the lock or contacting the remote.
    if (ids.isEmpty()) return@withContext
    syncMutex.withLock {
        runCatching { remote.deleteGroceryItems(ids, userId) }
            .onFailure { logSync("delete grocery_items", it) }
        // Runs even after a remote failure, so remote rows may outlive local ones.
        db.groceryDao().deleteByIds(ids)
    }
}
