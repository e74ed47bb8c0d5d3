/*
 * Kotlinx-serializable item holding a name, an amount as text, and the recipe names it comes from.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any of the three keys is missing.
 */
@Serializable
data class CategorizeGroceryResponseItem(
    val name: String,
    val amount: String,
    val fromRecipes: List<String>,
)
