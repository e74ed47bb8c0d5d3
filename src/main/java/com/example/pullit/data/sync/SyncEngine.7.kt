package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
) {
    // Serializes sync operations against the local database.
    private val syncMutex = Mutex()

    /** Removes a recipe from a joined shared cookbook, both remotely and in the
     *  local copy of the cookbook. */
    suspend fun removeRecipeFromJoinedSharedCookbook(
        recipeId: String,
        cookbookId: String,
        userId: String,
    ): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            val cb = db.cookbookDao().getById(cookbookId) ?: return@withLock
            // Only cookbooks owned by another user are handled here.
            if (cb.ownerUserId == null || cb.ownerUserId == userId) return@withLock
            // The remote delete runs first, so if it throws, the local recipe list stays
            // unchanged.
            remote.deleteCookbookRecipe(cookbookId, recipeId)
            val current = readRecipeIds(cb)
            // Drops every copy of the id; if the id is absent, the same list is written back.
            val next = current.filter { it != recipeId }
            // The row is marked clean because the remote delete has already succeeded by this
            // point.
            db.cookbookDao().upsert(
                cb.copy(
                    recipeIds = JsonArray(next.map { JsonPrimitive(it) }).toString(),
                    dirty = false,
                )
            )
        }
    }

    /** Pulls the user's joined shared cookbooks while holding the sync lock. */
    suspend fun pullJoinedSharedCookbooks(userId: String): Unit = withContext(Dispatchers.IO) {
        // Uses the same lock as removals, so a pull never interleaves with one.
        syncMutex.withLock {
            pullJoinedSharedCookbooksInternal(userId)
        }
    }
}
