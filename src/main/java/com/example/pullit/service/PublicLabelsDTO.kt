package com.example.pullit.service

import kotlinx.serialization.Serializable

/** Labels of a public recipe. */
@Serializable
data class PublicLabelsDTO(
    val cuisine: String? = null,
    val mealType: String? = null,
    val tags: List<String>? = null,
)
