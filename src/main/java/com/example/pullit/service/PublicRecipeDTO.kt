/*
 * Defines one recipe as a serializable data class, where only id and title are required and every
 * other field defaults to null.
 */
package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * The generated serializer fills missing optional keys with their null defaults when decoding, but
 * fails if id or title is absent.
 */
@Serializable
data class PublicRecipeDTO(
    val id: String,
    val title: String,
    val description: String? = null,
    val coverImage: String? = null,
    val videoUrl: String? = null,
    val sourceUrl: String? = null,
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val nutrition: PublicNutritionDTO? = null,
    val ingredients: List<PublicIngredientDTO>? = null,
    val steps: List<PublicStepDTO>? = null,
    val labels: PublicLabelsDTO? = null,
    val galleryUrls: List<String>? = null,
    val createdAt: String? = null
)
