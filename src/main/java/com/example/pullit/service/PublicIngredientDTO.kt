package com.example.pullit.service

import kotlinx.serialization.Serializable

/**
 * One ingredient row of a public recipe.
 *
 * `amount` defaults to empty so a row missing that field still
 * deserialises.
 */
@Serializable
data class PublicIngredientDTO(
    val name: String,
    val amount: String = "",
    val section: String? = null,
)
