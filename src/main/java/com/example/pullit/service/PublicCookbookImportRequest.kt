/*
 * Serializable request pairing an import code with a mode; recipeIds may be omitted and then
 * defaults to null.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

@Serializable
internal data class PublicCookbookImportRequest(
    val importCode: String,
    val mode: PublicCookbookImportMode,
    val recipeIds: List<String>? = null
)
