/*
 * Deletes a recipe after clearing references to it: its id is removed from every cookbook list,
 * and its meal plan items are deleted and scheduled for sync deletion.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import kotlinx.coroutines.flow.first

suspend fun deleteRecipeWork(viewModel: RecipeDetailViewModel, recipe: Recipe) {
    // first() takes a single snapshot of the cookbook flow.
    val currentCookbooks = viewModel.cookbookDao.getAll().first()
    currentCookbooks.forEach { cb ->
        val ids = cb.recipeIdsJson
            ?.let { runCatching { viewModel.json.decodeFromString<List<String>>(it) }.getOrNull() }
            ?: emptyList()
        val filtered = ids.filter { it != recipe.id }
        // Sizes differ only if the id was present, so cookbooks without it, or with null or
        // unparsable lists, are never rewritten.
        if (filtered.size != ids.size) {
            viewModel.cookbookDao.upsert(
                cb.copy(recipeIdsJson = viewModel.json.encodeToString(filtered)).markDirty()
            )
        }
    }
    val planItems = viewModel.mealPlanDao.getAllList().filter { it.recipeId == recipe.id }
    planItems.forEach { item ->
        viewModel.mealPlanDao.delete(item)
        AppSyncScheduler.deleteMealPlanItem(item.id)
    }
    viewModel.recipeDao.delete(recipe)
}
