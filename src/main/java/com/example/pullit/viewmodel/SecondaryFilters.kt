/*
 * Bundles cook time, calorie filter, selected tags and the two hide flags into a SecondaryFilters
 * value, passed positionally.
 */
package com.example.pullit.viewmodel

internal suspend fun secondaryFilters(
    cookTime: CookTimeFilter,
    calories: CalorieFilter,
    tags: Set<String>,
    hideShared: Boolean,
    hideOfficial: Boolean
) = RecipeListViewModel.SecondaryFilters(
    cookTime,
    calories,
    tags,
    hideShared,
    hideOfficial
)
