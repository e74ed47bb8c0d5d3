package com.example.pullit.data.sync

import com.example.pullit.data.local.AppDatabase

/**
 * Pushes dirty local rows table by table; a table's rows are marked clean only after their remote
 * upsert succeeds.
 */
class SyncEngine(
    private val db: AppDatabase,
    private val remote: RemoteDataSource,
    private val imageUploader: RecipeImageUploader,
    private val cookingLogPhotoUploader: CookingLogPhotoUploader,
) {

    // ── Push ────────────────────────────────────────────────

    private suspend fun pushAllInternal(userId: String) {
        // Recipes — each gets its image uploaded before the row push.
        try {
            val dirty = db.recipeDao().getDirty()
            if (dirty.isNotEmpty()) {
                // Unlike cooking logs, one failing image upload aborts this whole block, so no
                // recipe in the batch is pushed or marked clean.
                val uploaded = dirty.map { recipe ->
                    val u = imageUploader.uploadFor(recipe, userId)
                    // The uploader handed back a new instance; persist it locally, still
                    // flagged dirty, so markClean below clears it once the push succeeds.
                    if (u !== recipe) db.recipeDao().upsert(u.copy(isDirty = true))
                    u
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
                        .also { u -> if (u !== log) db.cookingLogDao().upsert(u.copy(isDirty = true)) }
                }
                remote.upsertCookingLogs(uploaded.map { it.toSupabase(userId) })
                db.cookingLogDao().markClean(uploaded.map { it.id })
            }
        } catch (t: Throwable) {
            logSync("push cooking_logs", t)
        }

    }

}
