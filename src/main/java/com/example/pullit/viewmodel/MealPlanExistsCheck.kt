/*
 * Asks the meal plan DAO whether any item references this recipe id.
 */
package com.example.pullit.viewmodel

internal suspend fun mealPlanExistsCheck(viewModel: RecipeDetailViewModel, id: String): Boolean = viewModel.mealPlanDao.existsByRecipeId(id)
