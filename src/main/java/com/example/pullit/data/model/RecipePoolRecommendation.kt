/*
 * Carries one recommended recipe, its content plus lists of matched and missing ingredients and a
 * match score, as a kotlinx.serialization model.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * Only id, sourceType and title are required when decoding; any other absent field takes its
 * default.
 */
@Serializable
data class RecipePoolRecommendation(
    val id: String,
    val sourceType: String,
    val title: String,
    val description: String = "",
    val imageUrl: String? = null,
    val videoUrl: String? = null,
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val nutrition: BackendNutrition? = null,
    val ingredients: List<BackendIngredient> = emptyList(),
    val steps: List<BackendStep> = emptyList(),
    val sourceUrl: String? = null,
    val matchedIngredients: List<String> = emptyList(),
    val missingIngredients: List<String> = emptyList(),
    val matchScore: Double = 0.0,
)
