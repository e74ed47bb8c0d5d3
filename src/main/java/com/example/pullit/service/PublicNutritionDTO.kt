package com.example.pullit.service

import com.example.pullit.data.model.NullableFlexibleDoubleSerializer
import kotlinx.serialization.Serializable

/** Nutrition of a public recipe; each value may come as a number or as numeric text. */
@Serializable
data class PublicNutritionDTO(
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val calories: Double? = null,
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val protein: Double? = null,
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val fat: Double? = null,
    @Serializable(with = NullableFlexibleDoubleSerializer::class) val carbs: Double? = null,
)
