package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncEngine private constructor(private val db: AppDatabase) {

    private val remote = RemoteDataSource()
    private val syncMutex = Mutex()

    /**
     * Deletes remote rows for every local meal plan item before clearing cache.
     */
    suspend fun deleteAllMealPlanItems(userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // Local rows supply the ids for the remote deletes, so they must be read before
            // deleteAll clears them. A failed remote delete is only logged, and the loop
            // continues.
            db.mealPlanDao().getAllList().forEach { item ->
                runCatching { remote.deleteMealPlanItem(item.id, userId) }
                    .onFailure { logSync("delete meal_plan_item ${item.id}", it) }
            }
            // This runs even if some remote deletes failed, so those remote rows remain.
            db.mealPlanDao().deleteAll()
        }
    }

    /** Selective purge: deletes remote rows for the given grocery ids, then removes them locally. */
    suspend fun deleteGroceryItems(ids: List<String>, userId: String) = withContext(Dispatchers.IO) {
        ids.forEach { id ->
            runCatching { remote.deleteGroceryItem(id, userId) }
                .onFailure { logSync("delete grocery_item $id", it) }
            // The local row is removed whether or not its remote delete succeeded.
            db.groceryDao().delete(id)
        }
    }

    /**
     * Full purge: deletes all remote grocery rows before clearing the local cache.
     */
    suspend fun deleteAllGroceryItems(userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            runCatching { remote.deleteAllGroceryItems(userId) }
                .onFailure { logSync("delete all grocery_items", it) }
            db.groceryDao().deleteAll()
        }
    }
}
