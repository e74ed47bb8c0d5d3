package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * Only name is required; absent amount becomes empty, section and kcal null.
 */
@Serializable
data class Ingredient(
    val name: String,
    val amount: String = "",       // "2 thighs", "1 kg" and so on (as the user reads it)
    val section: String? = null,   // "Marinade", "Garnish" and so on
    @Serializable(with = NullableFlexibleDoubleSerializer::class)
    val kcal: Double? = null
)
