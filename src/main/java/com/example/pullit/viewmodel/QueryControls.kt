/*
 * Bundles query text, sort order, cookbook id and favorites-only flag into a QueryControls value.
 */
package com.example.pullit.viewmodel

internal suspend fun queryControls(
    query: String,
    sort: SortOrder,
    cookbookId: String,
    favoritesOnly: Boolean
) = RecipeListViewModel.QueryControls(
    query,
    sort,
    cookbookId,
    favoritesOnly
)
