package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.markDirty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Updates a recipe: saves it on the IO thread and puts it in the UI's `_recipe`.
 */
suspend fun updateRecipeAction(viewModel: RecipeDetailViewModel, recipe: Recipe) {
    // Marks it changed, saves it and asks the sync scheduler to push it
    val updated = recipe.markDirty()
    withContext(Dispatchers.IO) {
        viewModel.recipeDao.upsert(updated)
    }
    // Reached only if upsert succeeds; a failure skips this and the push.
    viewModel._recipe.value = updated
    // Pushed after the dirty row is stored.
    AppSyncScheduler.enqueuePush()
}
