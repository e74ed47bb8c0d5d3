package com.example.pullit.ui

/** Titles, messages and fallback actions shown when an import fails. */
data class ImportErrorStrings(
    val genericTitle: String,
    val notRecipeTitle: String,
    val notRecipeMessage: String,
    val networkMessage: String,
    val timeoutMessage: String,
    val unknownMessage: String,
    val limitTitle: String,
    val limitMessage: String,
    val pasteText: String,
    val uploadPhoto: String,
    val importFailed: String,
)
