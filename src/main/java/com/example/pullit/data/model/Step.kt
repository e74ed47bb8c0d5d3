/*
 * Serializable step with an order, instruction text, optional image URLs and a phase handled by
 * NullableStepPhaseSerializer.
 */
package com.example.pullit.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Step(
    val order: Int,
    val instruction: String,
    val imageUrls: List<String> = emptyList(),
    @Serializable(with = NullableStepPhaseSerializer::class)
    val phase: StepPhase? = null
)
