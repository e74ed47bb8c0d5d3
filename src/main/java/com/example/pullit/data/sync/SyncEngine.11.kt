package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncEngine(
    private val remote: RemoteDataSource,
    private val db: AppDatabase
) {
    private val syncMutex = Mutex()

    // ── Deletes ──────────────────────────────────────────────────

    /**
     * Bulk delete a batch of recipes. Remote deletes run individually; if a
     * single recipe's DELETE fails we log and move on so the local cleanup
     * still happens. Local deletes happen once for the whole batch.
     */
    suspend fun deleteRecipes(recipeIds: List<String>, userId: String): Unit = withContext(Dispatchers.IO) {
        // The lock spans the remote and local steps, so deletes on this engine never interleave.
        // Mutex is not reentrant: calling another locked method from inside this block would
        // deadlock.
        syncMutex.withLock {
            recipeIds.forEach { recipeId ->
                try { remote.deleteRecipe(recipeId, userId) }
                catch (e: Throwable) { logSync("delete recipe $recipeId", e) }
            }
            // An empty list skips the DAO call; the loop above already did nothing.
            if (recipeIds.isNotEmpty()) db.recipeDao().deleteByIds(recipeIds)
        }
    }

    // Deleting a meal plan entry uses the same remote-first approach and the
    // same local cleanup; a failed remote delete is only logged.
    suspend fun deleteMealPlanItem(id: String, userId: String): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            try { remote.deleteMealPlanItem(id, userId) }
            catch (e: Throwable) { logSync("delete meal_plan_item $id", e) }
            // Runs even when the remote delete failed.
            db.mealPlanDao().deleteByIds(listOf(id))
        }
    }
}
