/*
 * Groups fixed text values with one function that builds a summary string from three counts and an
 * imported-copy flag.
 */
package com.example.pullit.ui

/**
 * Generated equality also compares the summary lambda, by identity.
 */
data class OfficialCookbookStrings(
    val title: String,
    val empty: String,
    val loadFailed: String,
    val importFailed: String,
    val selectAtLeastOne: String,
    val open: String,
    val addSelected: String,
    val importSelected: String,
    val deselectAll: String,
    val selectAll: String,
    val imported: String,
    val summary: (recipeCount: Int, importedCount: Int, selectedCount: Int, hasImportedCopy: Boolean) -> String
)
