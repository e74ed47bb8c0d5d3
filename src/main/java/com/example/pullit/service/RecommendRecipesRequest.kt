/*
 * Serializable request body carrying a list of ingredient names, a result limit and a language
 * string.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class RecommendRecipesRequest(
    val ingredients: List<String>,
    val limit: Int,
    val language: String,
)
