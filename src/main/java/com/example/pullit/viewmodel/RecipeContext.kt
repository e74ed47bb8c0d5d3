/*
 * Bundles the recipe list, cookbook list and user string into a RecipeListViewModel.RecipeContext,
 * passed positionally.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Recipe

internal suspend fun recipeContext(
    recipes: List<Recipe>,
    cookbooks: List<Cookbook>,
    user: String
) = RecipeListViewModel.RecipeContext(
    recipes,
    cookbooks,
    user
)
