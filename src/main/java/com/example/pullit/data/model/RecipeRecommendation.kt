/*
 * Holds one suggested recipe with its matched and missing ingredients and a match score.
 */
package com.example.pullit.data.model

data class RecipeRecommendation(
    val id: String,
    val title: String,
    val description: String,
    val matchedIngredients: List<String>,
    val missingIngredients: List<String>,
    val matchScore: Double
)
