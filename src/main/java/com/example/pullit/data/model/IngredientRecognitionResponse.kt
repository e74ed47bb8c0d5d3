/*
 * The ingredients list has no default, so decoding JSON without it fails.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class IngredientRecognitionResponse(
    val ingredients: List<RecognizedIngredient>
)
