/*
 * Phases a step can belong to, serialized as the lowercase names "preparation" and "cooking".
 */
package com.example.pullit.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class StepPhase {
    @SerialName("preparation") PREPARATION,
    @SerialName("cooking") COOKING;
}
