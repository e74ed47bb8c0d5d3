/*
 * Reads and writes a StepPhase that may be null, mapping unrecognised or unreadable strings to
 * null rather than throwing.
 */
package com.example.pullit.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object NullableStepPhaseSerializer : KSerializer<StepPhase?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("NullableStepPhase", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): StepPhase? {
        // The null mark must be checked before decodeString, and decodeNull consumes the null
        // literal.
        if (!decoder.decodeNotNullMark()) {
            decoder.decodeNull()
            return null
        }

        val rawValue = runCatching { decoder.decodeString() }.getOrNull() ?: return null
        // Matching ignores case and surrounding whitespace, so " Cooking " gives COOKING, and any
        // other text gives null.
        return when (rawValue.trim().lowercase()) {
            "preparation" -> StepPhase.PREPARATION
            "cooking" -> StepPhase.COOKING
            else -> null
        }
    }

    override fun serialize(encoder: Encoder, value: StepPhase?) {
        if (value == null) {
            // A null phase is written as an explicit null.
            encoder.encodeNull()
        } else {
            encoder.encodeString(value.wireValue)
        }
    }
}
