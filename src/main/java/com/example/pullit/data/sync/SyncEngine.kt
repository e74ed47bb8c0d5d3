package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.local.CookbookDao
import com.example.pullit.data.local.CookingLogDao
import com.example.pullit.data.local.GroceryDao
import com.example.pullit.data.local.MealPlanDao
import com.example.pullit.data.local.RecipeDao
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource = SupabaseRemoteDataSource(),
    private val photoUploader: RecipeImageUploader = DefaultRecipeImageUploader,
    private val cookingLogPhotoUploader: CookingLogPhotoUploader = DefaultCookingLogPhotoUploader,
    private val groupIdProvider: () -> String? = { DefaultSharedGroupIdProvider() },
    // Serializes sync passes so concurrent calls cannot interleave. It is not reentrant, so a
    // locked call that calls another locked one would suspend forever.
    private val syncMutex: Mutex = Mutex(),
) {
    // Unknown keys in decoded payloads are skipped instead of failing, and fields left at their
    // defaults are still written when encoding. Lenient parsing also accepts unquoted strings in
    // stored JSON.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; isLenient = true }

    suspend fun pullAll(userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            // Push runs before pull, both under one lock hold, so no other pass can run between
            // them.
            pushAllInternal(userId)
            pullAllInternal(userId)
            // Then pull the shared cookbooks that were joined.
            pullJoinedSharedCookbooksInternal(userId)
        }
    }

    /**
     * Pull everything from Supabase into Room, replacing local rows for each table.
     * Personal rows always user-scoped; shared rows only when a share group id is set.
     *
     * Each fetch+write is isolated in its own runCatching so one table failing
     * is logged and doesn't stop the others from being pulled.
     */
    private suspend fun pullAllInternal(userId: String) {
        // Read once so every shared-group step in this pull uses the same group id.
        val shareGroupId = groupIdProvider()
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
                    // Writes only on change, and clears needsSync because the row now matches
                    // remote.
                    if (entity.recipeIdsJson != newJson) {
                        cookbookDao.upsert(entity.copy(recipeIdsJson = newJson, needsSync = false))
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

    /**
     * Full push for the given user, run on the IO dispatcher while holding the sync mutex.
     */
    suspend fun pushAll(userId: String) = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            pushAllInternal(userId)
        }
    }

    // ── Push ────────────────────────────────────────────────

    /**
     * Pushes dirty local rows table by table; a table's rows are marked clean only after their remote
     * upsert succeeds.
     */
    private suspend fun pushAllInternal(userId: String) {
        // Recipes — each gets its image uploaded before the row push.
        try {
            val dirty = db.recipeDao().getDirty()
            if (dirty.isNotEmpty()) {
                // Unlike cooking logs, one failing image upload aborts this whole block, so no
                // recipe in the batch is pushed or marked clean.
                val uploaded = dirty.map { recipe ->
                    val uploadedRecipe = photoUploader.uploadFor(recipe, userId)
                    // The uploader handed back a new instance; persist it locally, still
                    // flagged dirty, so markClean below clears it once the push succeeds.
                    if (uploadedRecipe !== recipe) db.recipeDao().upsert(uploadedRecipe.copy(needsSync = true))
                    uploadedRecipe
                }
                remote.upsertRecipes(uploaded.map { it.toSupabase(userId) })
                db.recipeDao().markClean(uploaded.map { it.id })
            }
        } catch (t: Throwable) {
            // Logged and swallowed so later tables still push; failed rows stay dirty for the next
            // run.
            logSync("push recipes", t)
        }

        // Cookbooks — rows first, then each dirty cookbook's recipe links.
        try {
            val dirty = db.cookbookDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertCookbooks(dirty.map { it.toSupabase(userId) })
                for (cb in dirty) {
                    pushCookbookRecipesInternal(cb.id, readRecipeIds(cb), userId)
                }
                // Runs only after every cookbook's links push; if one fails, all these cookbooks
                // stay dirty and are upserted again next run.
                db.cookbookDao().markClean(dirty.map { it.id })
            }
        } catch (t: Throwable) {
            logSync("push cookbooks", t)
        }

        // Meal plan items.
        try {
            val dirty = db.mealPlanDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertMealPlanItems(dirty.map { it.toSupabase(userId) })
                db.mealPlanDao().markClean(dirty.map { it.id })
            }
        } catch (t: Throwable) {
            logSync("push meal_plan_items", t)
        }

        // Grocery items — same pattern.
        try {
            val dirty = db.groceryDao().getDirty()
            if (dirty.isNotEmpty()) {
                remote.upsertGroceryItems(dirty.map { it.toSupabase(userId) })
                db.groceryDao().markClean(dirty.map { it.id })
            }
        } catch (t: Throwable) {
            logSync("push grocery_items", t)
        }

        // Cooking logs — photos upload first, rows then push. A failed upload keeps the original log.
        try {
            val dirty = db.cookingLogDao().getDirty()
            if (dirty.isNotEmpty()) {
                // A failed photo upload still pushes the log with its original fields.
                val uploaded = dirty.map { log ->
                    runCatching { cookingLogPhotoUploader.uploadFor(log, userId) }
                        .getOrDefault(log)
                        .also { uploadedLog -> if (uploadedLog !== log) db.cookingLogDao().upsert(uploadedLog.copy(needsSync = true)) }
                }
                remote.upsertCookingLogs(uploaded.map { it.toSupabase(userId) })
                db.cookingLogDao().markClean(uploaded.map { it.id })
            }
        } catch (t: Throwable) {
            logSync("push cooking_logs", t)
        }

    }

    // ---- single-row push ----

    suspend fun pushRecipe(recipe: Recipe, userId: String) = withContext(Dispatchers.IO) {
        // Mutex is not reentrant, so calling other sync work inside this lock would suspend
        // forever.
        syncMutex.withLock {
            // Upload the recipe's image first; if that fails, the original
            // row is sent as is.
            val rowToSend = runCatching { photoUploader.uploadFor(recipe, userId) }
                .getOrDefault(recipe)
            // Reference check: a failed upload, or an uploader returning the same instance, skips
            // the local write.
            if (rowToSend !== recipe) {
                // Persist the uploaded row locally; it stays dirty until the
                // remote upsert below succeeds.
                db.recipeDao().upsert(rowToSend.copy(needsSync = true))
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
                        val uploaded = runCatching { photoUploader.uploadFor(recipe, userId) }
                            .getOrElse { recipe }
                        // Reference check: the failure fallback returns the same instance, so only
                        // a new object from the uploader is stored, flagged dirty so it stays
                        // pending if the remote push below throws.
                        if (uploaded !== recipe) {
                            db.recipeDao().upsert(uploaded.copy(needsSync = true))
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
                                recipeIdsJson = JsonArray(current.map { JsonPrimitive(it) }).toString(),
                                needsSync = false,
                            )
                            db.cookbookDao().upsert(updated)
                        }
                    }
                }
            }
        }
    }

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
                    recipeIdsJson = JsonArray(next.map { JsonPrimitive(it) }).toString(),
                    needsSync = false,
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
                    recipeIdsJson = recipeIdsJson,
                    ownerUserId = dto.userId,
                    needsSync = false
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
            pushGroceryItemsWork(items, userId)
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
                db.cookingLogDao().upsert(toPush.copy(needsSync = true))
            }
            remote.upsertCookingLogs(listOf(toPush.toSupabase(userId = userId)))
            // Uses toPush.id and runs only after the remote upsert succeeds, so a failed push
            // leaves the log dirty.
            db.cookingLogDao().markClean(listOf(toPush.id))
        }
    }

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

    /**
     * Selective purge: deletes remote rows for the given grocery ids, then removes them locally.
     * Delete grocery rows on Supabase first, then drop the local rows. Remote
     * failures are logged and swallowed so the local delete still happens.
     */
    suspend fun deleteGroceryItems(ids: List<String>, userId: String) = withContext(Dispatchers.IO) {
        // An empty list returns before taking the lock or contacting the remote.
        if (ids.isEmpty()) return@withContext
        syncMutex.withLock {
            runCatching { remote.deleteGroceryItems(ids, userId) }
                .onFailure { logSync("delete grocery_items", it) }
            // Runs even after a remote failure, so remote rows may outlive local ones.
            db.groceryDao().deleteByIds(ids)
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

    /**
     * Deletes all locally-checked grocery items from the remote and the local
     * Room table. Does nothing when no item is checked; a failed remote delete
     * is only logged and the local rows are still removed.
     */
    suspend fun deleteCheckedGroceryItems(userId: String): Unit = withContext(Dispatchers.IO) {
        // Holding the shared mutex keeps this delete from interleaving with other sync work in
        // this engine.
        syncMutex.withLock {
            val ids = db.groceryDao().getAllList()
                .filter { it.checked }
                .map { it.id }
            // With nothing checked, no remote call is made.
            if (ids.isNotEmpty()) {
                runCatching { remote.deleteGroceryItems(ids, userId) }
                    .onFailure { logSync("delete checked grocery_items", it) }
                // Local rows are removed whether or not the remote delete succeeded.
                db.groceryDao().deleteChecked()
            }
        }
    }

    /**
     * Deletes a cooking-log entry by id on both remote and local. A failed
     * remote delete is only logged.
     */
    suspend fun deleteCookingLog(id: String, userId: String): Unit = withContext(Dispatchers.IO) {
        syncMutex.withLock {
            runCatching { remote.deleteCookingLog(id, userId) }
                .onFailure { logSync("delete cooking_log $id", it) }
            db.cookingLogDao().deleteById(id)
        }
    }

    /**
     * Reads the JSON array of recipe ids stored in a [Cookbook] row into a list.
     * Missing or unparsable data gives an empty list.
     */
    private fun readRecipeIds(cb: Cookbook): List<String> = runCatching {
        cb.recipeIdsJson?.let {
            json.parseToJsonElement(it)
                .jsonArray
                .map { e -> e.jsonPrimitive.content }
        } ?: emptyList()
    }.getOrDefault(emptyList())

    private fun logSync(stage: String, t: Throwable) {
        System.err.println("[SyncEngine] $stage failed: ${t.message}")
    }

    /**
     * Push a batch of grocery rows directly, then mark them clean locally.
     * A remote failure propagates to the caller and leaves the rows dirty.
     */
    private suspend fun pushGroceryItemsWork(items: List<GroceryItem>, userId: String) {
        // An empty batch skips both the lock and the remote call.
        if (items.isEmpty()) return
        syncMutex.withLock {
            remote.upsertGroceryItems(items.map { it.toSupabase(userId) })
            // If the upsert throws, this never runs, so the rows stay dirty for a later push.
            db.groceryDao().markClean(items.map { it.id })
        }
    }
}

private data class PullImportResult<T>(
    val items: List<T>,
    val complete: Boolean,
)

/**
 * Deletes local rows that are absent from the remote [ids] list AND are not
 * currently marked dirty (i.e. have no pending local mutation).
 *
 * Rules:
 * - If [ids] is non-empty: delete any local row whose ID is not in [ids] and not dirty.
 * - If [ids] is empty: apply the same non-dirty rule, i.e. delete every synced
 *   (non-dirty) row.
 *
 * Dirty rows are never deleted by reconciliation.
 */
private suspend fun RecipeDao.deleteNotInSafe(ids: List<String>) {
    // The dirty set is read before the rows are listed. A row that becomes dirty after this read
    // can still be deleted.
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            // One batched delete, skipped entirely when nothing qualifies.
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            // ids is empty: delete all non-dirty rows unconditionally.
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

/**
 * Only personal rows are reconciled: no group, and either no owner or owned by currentUserId. Rows
 * of any group are never touched here.
 */
internal suspend fun RecipeDao.deletePersonalNotInSafe(
    ids: List<String>,
    currentUserId: String,
) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == null &&
            (row.ownerUserId == null || row.ownerUserId == currentUserId) &&
            row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

/**
 * Only rows of this groupId are candidates, so personal rows and other groups' rows are kept
 * whatever ids holds.
 */
private suspend fun RecipeDao.deleteGroupNotInSafe(groupId: String, ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == groupId && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

/**
 * With ids [a], local rows a, b, c (c dirty) and d (owned by another user), only b is deleted.
 */
internal suspend fun CookbookDao.deleteNotInSafe(ids: List<String>, currentUserId: String) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { row ->
                val personalOwnerMismatch =
                    row.ownerUserId != null && row.ownerUserId != currentUserId
                // Rows owned by another user survive even when absent from ids. A null owner
                // counts as the current user's, so such rows can be deleted.
                !(personalOwnerMismatch || row.id in ids || row.id in dirty)
            }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            // With empty ids, every non-dirty row not owned by another user is deleted, one call
            // per row.
            getAllList()
                .filter { row ->
                    val personalOwnerMismatch =
                        row.ownerUserId != null && row.ownerUserId != currentUserId
                    !(personalOwnerMismatch || row.id in dirty)
                }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

private suspend fun MealPlanDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

/**
 * Unlike the recipe variant, this checks no owner: any row without a group counts as personal.
 */
private suspend fun MealPlanDao.deletePersonalNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == null && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun MealPlanDao.deleteGroupNotInSafe(groupId: String, ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == groupId && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun GroceryDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}

private suspend fun GroceryDao.deletePersonalNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == null && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun GroceryDao.deleteGroupNotInSafe(groupId: String, ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    val toDelete = getAllList().filter { row ->
        row.groupId == groupId && row.id !in ids && row.id !in dirty
    }
    if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
}

private suspend fun CookingLogDao.deleteNotInSafe(ids: List<String>) {
    val dirty = getDirty().map { it.id }.toSet()
    when {
        ids.isNotEmpty() -> {
            val toDelete = getAllList().filter { it.id !in ids && it.id !in dirty }
            if (toDelete.isNotEmpty()) deleteByIds(toDelete.map { it.id })
        }
        else -> {
            getAllList()
                .filter { it.id !in dirty }
                .forEach { deleteByIds(listOf(it.id)) }
        }
    }
}
