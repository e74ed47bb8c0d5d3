package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
    private val cookingLogPhotoUploader: CookingLogPhotoUploader,
    private val syncMutex: Mutex = Mutex(),
) {

    // ── Cookbook membership: local → remote ───────────────────────────────────

    private suspend fun pushCookbookRecipesInternal(
        cookbookId: String,
        recipeIds: List<String>,
        userId: String,
    ) {
        // Remote membership is replaced wholesale: every existing row for the cookbook is deleted
        // first, so an empty list leaves the cookbook with no remote recipes.
        remote.deleteCookbookRecipesFor(cookbookId, userId)
        if (recipeIds.isEmpty()) return
        remote.upsertCookbookRecipes(
            recipeIds.map { recipeId ->
                SupabaseCookbookRecipe(
                    cookbookId = cookbookId,
                    recipeId = recipeId,
                )
            },
        )
    }

    // ── MealPlan: local → remote ──────────────────────────────────────────────

    suspend fun pushMealPlanItem(item: MealPlanItem, userId: String): Unit = withContext(Dispatchers.IO) {
        // Holding syncMutex keeps this push from interleaving with other pushes that take the same
        // lock.
        syncMutex.withLock {
            remote.upsertMealPlanItems(listOf(item.toSupabase(userId = userId)))
            // Marked clean only after the remote upsert returns; if it throws, the item stays
            // dirty.
            db.mealPlanDao().markClean(listOf(item.id))
        }
    }

    // ── Grocery: local → remote ───────────────────────────────────────────────

    suspend fun pushGroceryItems(items: List<GroceryItem>, userId: String): Unit =
        withContext(Dispatchers.IO) {
            pushGroceryItemsWork(items, this@SyncEngine, userId)
        }

    suspend fun pushCookingLog(log: CookingLog, userId: String): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // Upload the photo first. If the upload fails the log is
            // pushed unchanged.
            val toPush = runCatching { cookingLogPhotoUploader.uploadFor(log, userId) }
                .getOrDefault(log)
            // If the upload returned a changed log, persist it locally
            // (still dirty) before pushing it.
            if (toPush !== log) {
                db.cookingLogDao().upsert(toPush.copy(dirty = true))
            }
            remote.upsertCookingLogs(listOf(toPush.toSupabase(userId = userId)))
            // Uses toPush.id and runs only after the remote upsert succeeds, so a failed push
            // leaves the log dirty.
            db.cookingLogDao().markClean(listOf(toPush.id))
        }
    }

}
