package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * One recognized ingredient. [name] is required; [confidence] and [quantity]
 * are optional and default to null.
 */
@Serializable
data class RecognizedIngredient(
    val name: String,
    val confidence: Double? = null,
    val quantity: String? = null
)
