package com.example.pullit.ui

/**
 * Texts of the recipe list's multi-select mode. The counted texts are lambdas taking the count, so
 * each language places the number itself; equality compares them by reference.
 */
data class SelectionStrings(
    val selectedCount: (Int) -> String,
    val deleteRecipesConfirm: (Int) -> String,
    val deleteSelected: String,
    val exitSelection: String,
    val undo: String,
)
