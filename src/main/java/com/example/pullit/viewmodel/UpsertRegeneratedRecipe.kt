/*
 * Writes a merged recipe back through the recipe DAO's upsert.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

internal suspend fun upsertRegeneratedRecipe(viewModel: RecipeDetailViewModel, merged: Recipe) = viewModel.recipeDao.upsert(merged)
