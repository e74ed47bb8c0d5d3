package com.example.pullit.service

import com.example.pullit.data.model.Recipe
import kotlinx.serialization.Serializable

/**
 * A recipe as the backend's parse endpoints return it (link, text, photo text, transcription): the
 * fields of a public recipe without its id.
 */
@Serializable
data class ParseUrlData(
    val title: String = "",
    val description: String? = null,
    val videoUrl: String? = null,
    val sourceUrl: String? = null,
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val nutrition: PublicNutritionDTO? = null,
    val ingredients: List<PublicIngredientDTO>? = null,
    val steps: List<PublicStepDTO>? = null,
    val labels: PublicLabelsDTO? = null,
) {
    /** A new local recipe (fresh id), mapped as a public recipe is. */
    fun toRecipe(): Recipe = PublicRecipeDTO(
        id = "",
        title = title,
        description = description,
        videoUrl = videoUrl,
        sourceUrl = sourceUrl,
        cookTime = cookTime,
        calories = calories,
        servings = servings,
        nutrition = nutrition,
        ingredients = ingredients,
        steps = steps,
        labels = labels,
    ).toRecipe()
}
