package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/** A step of a recipe as the backend sends it; every field may be missing. */
@Serializable
data class BackendStep(
    val order: Int? = null,
    val instruction: String? = null,
    val imageUrl: String? = null,
    @Serializable(with = NullableStepPhaseSerializer::class)
    val phase: StepPhase? = null,
)

/** Nutrition as the backend sends it: numbers, or numeric text. */
@Serializable
data class BackendNutrition(
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val calories: Double? = null,
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val protein: Double? = null,
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val fat: Double? = null,
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val carbs: Double? = null,
)

/** A recipe the backend suggests for a list of ingredients. */
@Serializable
data class RecipeSuggestion(
    val title: String,
    val description: String = "",
    val cookTime: String? = null,
    val calories: String? = null,
    val servings: Int? = null,
    val nutrition: BackendNutrition? = null,
    val ingredients: List<BackendIngredient> = emptyList(),
    val steps: List<BackendStep> = emptyList(),
)

/** Answer of /api/recommend-recipes: recipes of the public pool ranked by the given ingredients. */
@Serializable
data class RecipeRecommendationsResponse(
    val matches: List<RecipePoolRecommendation>,
)

/**
 * Convert a backend step into a [Step]. A missing or non-positive `order`
 * falls back to [fallbackOrder]; a missing instruction becomes the empty
 * string and a blank image URL yields no images.
 */
fun BackendStep.toStep(fallbackOrder: Int): Step = Step(
    order = order?.takeIf { it > 0 } ?: fallbackOrder,
    instruction = instruction ?: "",
    imageUrls = listOfNotNull(imageUrl?.takeIf { it.isNotBlank() }),
    phase = phase,
)
