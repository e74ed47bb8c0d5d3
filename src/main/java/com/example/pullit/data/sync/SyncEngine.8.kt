package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
    private val syncMutex: kotlinx.coroutines.sync.Mutex
) {

    /**
     * Mirrors cookbooks shared with userId but owned by someone else into the local database,
     * along with their recipes.
     */
    private suspend fun pullJoinedSharedCookbooksInternal(userId: String) {
        val shares = remote.fetchActiveSharedCookbookShares()
        val shareCookbookIds = shares.map { it.cookbookId }.toSet()
        // An empty share set skips the remote lookup.
        val cookbooks = if (shareCookbookIds.isEmpty()) {
            emptyList()
        } else {
            // Cookbooks owned by userId are dropped even when shared.
            remote.fetchCookbooksByIds(shareCookbookIds.toList())
                .filter { it.id in shareCookbookIds && it.userId != userId }
        }
        val remoteCookbookIds = cookbooks.map { it.id }.toSet()

        val links = remote.fetchCookbookRecipesForCookbooks(remoteCookbookIds.toList())
        val recipeIds = links.map { it.recipeId }.toSet()
        // Recipes are written before the cookbook rows that list their ids.
        if (recipeIds.isNotEmpty()) {
            val recipeDao = db.recipeDao()
            val recipes = remote.fetchRecipesByIds(recipeIds.toList())
            recipeDao.upsertAll(recipes.map { it.toRecipe() })
        }

        val linksByCookbook = links.toJoinMap()

        // Remove local cached cookbooks that are no longer joined/remote-visible.
        db.cookbookDao().getAllList()
            .filter { it.ownerUserId != null && it.ownerUserId != userId && it.id !in remoteCookbookIds }
            .forEach { db.cookbookDao().deleteById(it.id) }

        cookbooks.forEach { dto ->
            val recipeIdsJson = JsonArray(
                linksByCookbook[dto.id].orEmpty().map { JsonPrimitive(it) }
            ).toString()
            db.cookbookDao().upsert(
                dto.toCookbook().copy(
                    recipeIds = recipeIdsJson,
                    ownerUserId = dto.userId,
                    isDirty = false
                )
            )
        }
    }

    suspend fun pushCookbookRecipes(cookbookId: String, recipeIds: List<String>, userId: String) {
        withContext(Dispatchers.IO) {
            // The mutex is injected, so pushes serialize with every other holder of the same
            // instance.
            syncMutex.withLock {
                pushCookbookRecipesInternal(cookbookId, recipeIds, userId)
            }
        }
    }

}
