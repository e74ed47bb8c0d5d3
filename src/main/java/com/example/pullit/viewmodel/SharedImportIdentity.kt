/*
 * Groups a shared import's fields into one value whose generated equality compares every field.
 */
package com.example.pullit.viewmodel

/**
 * Equality compares steps as an ordered list, so the same steps in another order differ.
 */
internal data class SharedImportIdentity(
    val sourceUrl: String,
    val title: String,
    val imageUrl: String?,
    val videoUrl: String?,
    val description: String?,
    val cookTime: String?,
    val calories: String?,
    val servings: Int,
    val steps: List<Pair<Int, String>>,
)
