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
    private val imageUploader: RecipeImageUploader,
) {
    private val syncMutex = Mutex()

    // Adds a recipe to a shared cookbook owned by another user, pushing the recipe and the
    // link to the remote right away while holding the sync mutex.
    suspend fun addRecipeToJoinedSharedCookbook(
        recipeId: String,
        cookbookId: String,
        userId: String,
    ) {
        withContext(Dispatchers.IO) {
            syncMutex.withLock {
                val cb = db.cookbookDao().getById(cookbookId)
                val owner = cb?.ownerUserId
                // Only cookbooks owned by another user; a missing, ownerless or own cookbook does
                // nothing.
                if (cb != null && owner != null && owner != userId) {
                    val recipe = db.recipeDao().getById(recipeId)
                    if (recipe != null) {
                        // A failed image upload falls back to the stored recipe.
                        val uploaded = runCatching { imageUploader.uploadFor(recipe, userId) }
                            .getOrElse { recipe }
                        // Reference check: the failure fallback returns the same instance, so only
                        // a new object from the uploader is stored, flagged dirty so it stays
                        // pending if the remote push below throws.
                        if (uploaded !== recipe) {
                            db.recipeDao().upsert(uploaded.copy(isDirty = true))
                        }
                        remote.upsertRecipes(listOf(uploaded.toSupabase(userId)))
                        db.recipeDao().markClean(listOf(uploaded.id))
                        remote.upsertCookbookRecipes(
                            listOf(SupabaseCookbookRecipe(cookbookId = cookbookId, recipeId = recipeId)),
                        )
                        // The link was already pushed, so the local list gains the id once and
                        // stays clean.
                        val current = readRecipeIds(cb).toMutableList()
                        if (recipeId !in current) {
                            current.add(recipeId)
                            val updated = cb.copy(
                                recipeIds = JsonArray(current.map { JsonPrimitive(it) }).toString(),
                                isDirty = false,
                            )
                            db.cookbookDao().upsert(updated)
                        }
                    }
                }
            }
        }
    }

}
