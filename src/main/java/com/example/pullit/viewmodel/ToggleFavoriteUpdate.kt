package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

/**
 * Saves a recipe whose favorite state was toggled.
 */
suspend fun toggleFavoriteUpdate(
    viewModel: RecipeDetailViewModel,
    updated: Recipe,
) {
    // Unlike updateRecipeAction, nothing is marked dirty, no push is enqueued, and _recipe is not
    // updated.
    viewModel.recipeDao.upsert(updated)
}
