/*
 * Copies the recipe data from a RecipeContext and the user's query settings from QueryControls
 * into one BaseFilters value, field by field.
 */
package com.example.pullit.viewmodel

public fun baseFilters(
    context: RecipeListViewModel.RecipeContext,
    controls: RecipeListViewModel.QueryControls
): RecipeListViewModel.BaseFilters = RecipeListViewModel.BaseFilters(
recipes = context.recipes,
cookbooks = context.cookbooks,
currentUserId = context.currentUserId,
query = controls.query,
sort = controls.sort,
cookbookId = controls.cookbookId,
favsOnly = controls.favsOnly
)
