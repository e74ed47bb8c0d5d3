/*
 * Looks up one recipe by id and passes on the DAO's nullable result.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Recipe

internal suspend fun loadRecipeById(viewModel: RecipeDetailViewModel, id: String): Recipe? = viewModel.recipeDao.getById(id)
