/*
 * Holds one ingredient as the backend sends it; every field defaults to null, so a partial object
 * still decodes.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BackendIngredient(
    val name: String? = null,
    val amount: String? = null,
    val section: String? = null,
    /** Decoded leniently as a nullable double. */
    @Serializable(with = NullableFlexibleDoubleSerializer::class)
    val kcal: Double? = null,
)
