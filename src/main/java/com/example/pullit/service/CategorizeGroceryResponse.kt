/*
 * Categorization result holding a list of categories, each also needing kotlinx serializer
 * support.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class CategorizeGroceryResponse(
    val categories: List<CategorizeGroceryCategory>,
)
