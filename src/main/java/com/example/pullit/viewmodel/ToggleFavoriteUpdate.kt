package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

/**
 * お気に入り状態を切り替えたレシピを保存する。
 */
suspend fun toggleFavoriteUpdate(
    viewModel: RecipeDetailViewModel,
    updated: Recipe,
) {
    // Unlike updateRecipeAction, nothing is marked dirty, no push is enqueued, and _recipe is not
    // updated.
    viewModel.recipeDao.upsert(updated)
}
