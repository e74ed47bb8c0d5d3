package com.example.pullit.viewmodel

/**
 * A search query of the recipe library.
 */
sealed interface RecipeLibrarySearchQuery {
    /** Search by keyword. */
    data class Keyword(val value: String) : RecipeLibrarySearchQuery
    /** Search by ingredients. */
    data class Ingredients(val values: List<String>) : RecipeLibrarySearchQuery
}
