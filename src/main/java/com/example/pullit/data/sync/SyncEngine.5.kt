package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
    private val imageUploader: RecipeImageUploader,
) {
    // Serializes all sync work so that concurrent calls don't overlap.
    private val syncMutex = Mutex()

    // ---- single-row push ----

    suspend fun pushRecipe(recipe: Recipe, userId: String) = withContext(Dispatchers.IO) {
        // Mutex is not reentrant, so calling other sync work inside this lock would suspend
        // forever.
        syncMutex.withLock {
            // Upload the recipe's image first; if that fails, the original
            // row is sent as is.
            val rowToSend = runCatching { imageUploader.uploadFor(recipe, userId) }
                .getOrDefault(recipe)
            // Reference check: a failed upload, or an uploader returning the same instance, skips
            // the local write.
            if (rowToSend !== recipe) {
                // Persist the uploaded row locally; it stays dirty until the
                // remote upsert below succeeds.
                db.recipeDao().upsert(rowToSend.copy(isDirty = true))
            }
            remote.upsertRecipes(listOf(rowToSend.toSupabase(userId)))
            // Runs only after the remote upsert returns; if it throws, the row stays dirty for a
            // later push.
            db.recipeDao().markClean(listOf(rowToSend.id))
        }
    }

    suspend fun pushCookbook(cookbook: Cookbook, userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            remote.upsertCookbooks(listOf(cookbook.toSupabase(userId)))
            db.cookbookDao().markClean(listOf(cookbook.id))
        }
    }

}
