package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
    private val sharedGroupIdProvider: () -> String?,
) {

    /**
     * Pull everything from Supabase into Room, replacing local rows for each table.
     * Personal rows always user-scoped; shared rows only when a share group id is set.
     *
     * Each fetch+write is isolated in its own runCatching so one table failing
     * is logged and doesn't stop the others from being pulled.
     */
    private suspend fun pullAllInternal(userId: String) {
        // Read once so every shared-group step in this pull uses the same group id.
        val shareGroupId = sharedGroupIdProvider()
        // Ids of the pulled recipes, so the cookbook→recipe join below can match by id.
        val personalRecipeIds = runCatching {
            val recipes = remote.fetchRecipes(userId)
            val remoteIds = recipes.map { it.id }
            val dao = db.recipeDao()
            dao.upsertAll(recipes.map { it.toRecipe() })
            // Skip the delete when the remote list is empty rather than wiping the whole table.
            if (remoteIds.isNotEmpty()) dao.deletePersonalNotInSafe(remoteIds, userId)
            remoteIds.toSet()
        }.onFailure { logSync("pull recipes", it) }.getOrDefault(emptySet())

        val sharedRecipeIds = if (shareGroupId != null) {
            runCatching {
                val shared = remote.fetchSharedRecipes(shareGroupId)
                val remoteIds = shared.map { it.id }
                val dao = db.recipeDao()
                dao.upsertAll(shared.map { it.toRecipe() })
                if (remoteIds.isNotEmpty()) dao.deleteGroupNotInSafe(shareGroupId, remoteIds)
                remoteIds.toSet()
            }.onFailure { logSync("pull shared recipes", it) }.getOrDefault(emptySet())
        } else {
            emptySet()
        }

        // If this fails, the empty set makes the cookbook_recipes step below skip entirely,
        // leaving each cookbook's stored recipe list as it was.
        val personalCookbookIds = runCatching {
            val cookbooks = remote.fetchCookbooks(userId)
            val remoteIds = cookbooks.map { it.id }
            val dao = db.cookbookDao()
            dao.upsertAll(cookbooks.map { it.toCookbook() })
            if (remoteIds.isNotEmpty()) dao.deleteNotInSafe(remoteIds, userId)
            remoteIds.toSet()
        }.onFailure { logSync("pull cookbooks", it) }.getOrDefault(emptySet())

        // cookbook_recipes → rebuild recipe_ids_json.
        runCatching {
            // Only joins whose cookbook we just pulled.
            if (personalCookbookIds.isNotEmpty()) {
                val allJoins = remote.fetchCookbookRecipes(userId)
                    .filter { it.cookbookId in personalCookbookIds }
                // Nothing to rebuild, so the stored lists are left unchanged instead of being
                // cleared.
                if (personalRecipeIds.isEmpty() && allJoins.isEmpty()) return@runCatching

                // join 參考到這次沒抓到的食譜時，另外把缺的食譜抓下來。
                val missing = allJoins.map { it.recipeId }.toSet() - personalRecipeIds
                val catchup = if (missing.isEmpty()) {
                    emptySet()
                } else {
                    val fetched = remote.fetchRecipesByIds(missing.toList())
                    db.recipeDao().upsertAll(fetched.map { it.toRecipe() })
                    fetched.map { it.id }.toSet()
                }
                // For example, pulled {a, b} with joins to {b, c} gives missing {c}; if c isn't
                // returned, its join is dropped below.
                val allRecipeIds = personalRecipeIds + catchup

                // Drop join rows whose recipe isn't in Room.
                val joins = allJoins.filter { it.recipeId in allRecipeIds }
                val joinsByCookbook = joins.toJoinMap()
                val cookbookDao = db.cookbookDao()
                // Goes over every local cookbook, not only the pulled ones; a cookbook with no
                // joins is set to "[]".
                cookbookDao.getAllList().forEach { entity ->
                    val ids = joinsByCookbook[entity.id].orEmpty()
                    // Ids keep the order of the join rows, e.g. ["a","b"].
                    val newJson = JsonArray(ids.map { JsonPrimitive(it) }).toString()
                    // Writes only on change, and clears isDirty because the row now matches
                    // remote.
                    if (entity.recipeIdsJson != newJson) {
                        cookbookDao.upsert(entity.copy(recipeIdsJson = newJson, isDirty = false))
                    }
                }
            }
        }.onFailure { logSync("pull cookbook_recipes", it) }

        runCatching {
            val personal = remote.fetchMealPlanItems(userId)
            val remoteIds = personal.map { it.id }
            val dao = db.mealPlanDao()
            // remoteIds counts rows that mapNotNull drops, so local rows with those ids are kept
            // rather than deleted.
            dao.upsertAll(personal.mapNotNull { it.toMealPlanItem() })
            if (remoteIds.isNotEmpty()) dao.deletePersonalNotInSafe(remoteIds)
        }.onFailure { logSync("pull meal_plan_items", it) }

        if (shareGroupId != null) {
            runCatching {
                val sharedItems = remote.fetchSharedMealPlanItems(shareGroupId)
                val remoteIds = sharedItems.map { it.id }
                val dao = db.mealPlanDao()
                dao.upsertAll(sharedItems.mapNotNull { it.toMealPlanItem() })
                if (remoteIds.isNotEmpty()) dao.deleteGroupNotInSafe(shareGroupId, remoteIds)
            }.onFailure { logSync("pull shared meal_plan_items", it) }
        }

        runCatching {
            val items = remote.fetchGroceryItems(userId)
            val remoteIds = items.map { it.id }
            val dao = db.groceryDao()
            dao.upsertAll(items.map { it.toGroceryItem() })
            if (remoteIds.isNotEmpty()) dao.deletePersonalNotInSafe(remoteIds)
        }.onFailure { logSync("pull grocery_items", it) }

        if (shareGroupId != null) {
            runCatching {
                val groceryItems = remote.fetchSharedGroceryItems(shareGroupId)
                val remoteIds = groceryItems.map { it.id }
                val dao = db.groceryDao()
                dao.upsertAll(groceryItems.map { it.toGroceryItem() })
                if (remoteIds.isNotEmpty()) dao.deleteGroupNotInSafe(shareGroupId, remoteIds)
            }.onFailure { logSync("pull shared grocery_items", it) }
        }

        runCatching {
            val logs = remote.fetchCookingLogs(userId)
            val remoteIds = logs.map { it.id }
            val dao = db.cookingLogDao()
            dao.upsertAll(logs.map { it.toCookingLog() })
            if (remoteIds.isNotEmpty()) dao.deleteNotInSafe(remoteIds)
        }.onFailure { logSync("pull cooking_logs", it) }
    }

}
