/*
 * Wraps openRecipeDetails as a (Recipe) -> Unit function object, binding the draw session and nav
 * controller so callers pass only the recipe.
 */
package com.example.pullit.ui.recipes

import androidx.navigation.NavController
import com.example.pullit.data.model.Recipe

internal class RecipeDetailsOpener(
    private val drawSession: RouletteDrawSession,
    private val navController: NavController,
) : (Recipe) -> Unit {
    override fun invoke(recipe: Recipe) {
        openRecipeDetails(
            drawSession = drawSession,
            navController = navController,
            recipe = recipe,
        )
    }
}
