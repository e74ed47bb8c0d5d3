/*
 * One grocery entry to be categorized, nested inside CategorizeGroceryRequest's ingredient list.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class CategorizeGroceryItemRequest(
    val name: String,
    val amount: String,
    val fromRecipes: List<String>,
)
