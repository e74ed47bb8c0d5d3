/*
 * Bundles four nutrition values, kept as strings, with an expanded-state flag.
 */
package com.example.pullit.ui.recipes

data class RecipeEditNutritionDefaults(
    val calories: String,
    val protein: String,
    val fat: String,
    val carbs: String,
    val expanded: Boolean,
)
