/*
 * Top-level categorization payload carrying every ingredient entry plus a language string.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class CategorizeGroceryRequest(
    val ingredients: List<CategorizeGroceryItemRequest>,
    val language: String,
)
