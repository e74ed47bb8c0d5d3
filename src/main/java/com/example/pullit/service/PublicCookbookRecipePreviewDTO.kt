package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * One recipe from a public cookbook's preview list.
 */
@Serializable
data class PublicCookbookRecipePreviewDTO(
    val id: String,
    val title: String,
    val coverImage: String? = null,
    val cookTime: String? = null,
    val isImported: Boolean? = null,
)
