package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
) {
    /**
     * Serializes deletes in this instance so one call's remote and local steps never interleave
     * with another's.
     */
    private val syncMutex = Mutex()

    /**
     * A remote failure is only logged and the local row is still deleted, so the recipe can remain
     * remotely.
     */
    suspend fun deleteRecipe(recipeId: String, userId: String): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // Delete from remote source
            runCatching { remote.deleteRecipe(recipeId, userId) }
                .onFailure { logSync("delete recipe $recipeId", it) }

            // Delete from local DB
            db.recipeDao().deleteByIds(listOf(recipeId))
        }
    }

    suspend fun deleteCookbook(cookbookId: String, userId: String): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // Delete from remote source
            runCatching { remote.deleteCookbook(cookbookId, userId) }
                .onFailure { logSync("delete cookbook $cookbookId", it) }

            // Delete from local DB
            db.cookbookDao().deleteByIds(listOf(cookbookId))
        }
    }

}
