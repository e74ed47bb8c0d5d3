/*
 * Holds a serialized cookbook import result; missing recipeIds or previouslyImported decode to
 * their defaults.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
data class PublicCookbookImportResponse(
    val cookbookId: String,
    val recipeIds: List<String> = emptyList(),
    val previouslyImported: Boolean = false,
    val importedAt: String,
)
