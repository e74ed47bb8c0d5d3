package com.example.pullit.data.model

import kotlinx.serialization.Serializable

/**
 * Only name is required; absent amount becomes empty, section and kcal null.
 */
@Serializable
data class Ingredient(
    val name: String,
    val amount: String = "",       // "2 бедра", "1 кг" и т.д. (понятное описание для пользователя)
    val section: String? = null,   // "Маринад", "Гарнир" и т.д.
    @Serializable(with = NullableFlexibleDoubleSerializer::class)
    val kcal: Double? = null
)
