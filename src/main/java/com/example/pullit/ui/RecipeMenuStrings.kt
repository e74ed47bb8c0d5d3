package com.example.pullit.ui

/** Entries of the recipe detail's more menu. */
data class RecipeMenuStrings(
    val shareImage: String,
    val shareImageHint: String,
    val openSource: String,
    val regenerate: String,
    val shareLink: String,
    val generatePoster: String,
)
