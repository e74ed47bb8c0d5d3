/*
 * Passes the ingredients and the view model's current recipes value to rankLocalIngredientMatches
 * and returns its recommendations.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.RecipeRecommendation

internal suspend fun matchIngredients(
    input: List<String>,
    model: RecipeListViewModel
): List<RecipeRecommendation> {
    return rankLocalIngredientMatches(input, model.recipes.value)
}
