/*
 * A serializable recipe step with its order and instruction text. The image URL and phase are
 * optional, default to null and may be omitted when decoding.
 */
package com.example.pullit.service

import com.example.pullit.data.model.NullableStepPhaseSerializer
import com.example.pullit.data.model.StepPhase
import kotlinx.serialization.Serializable

@Serializable
data class PublicStepDTO(
    val order: Int,
    val instruction: String,
    val imageUrl: String? = null,
    @Serializable(with = NullableStepPhaseSerializer::class)
    val phase: StepPhase? = null
)
