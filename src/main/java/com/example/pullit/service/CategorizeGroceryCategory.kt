package com.example.pullit.service

import kotlinx.serialization.Serializable

/** One category of the grocery list ([name], e.g. "Dairy") with the items sorted into it. */
@Serializable
data class CategorizeGroceryCategory(
    val name: String,
    val items: List<CategorizeGroceryResponseItem> = emptyList(),
)
