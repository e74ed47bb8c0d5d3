/*
 * Serializable request body carrying ingredient names, a requested count and a language.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class SuggestRecipesRequest(
    val ingredients: List<String>,
    val count: Int,
    val language: String,
)
