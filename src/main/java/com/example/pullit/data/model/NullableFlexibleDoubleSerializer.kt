/*
 * Decodes a nullable Double leniently from JSON, accepting numbers, numeric strings and null, and
 * turning anything unreadable into null instead of failing. Encoding writes the number directly,
 * or a JSON null when the encoder is JSON.
 */
package com.example.pullit.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

object NullableFlexibleDoubleSerializer : KSerializer<Double?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("NullableFlexibleDouble", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Double? {
        val jsonDecoder = decoder as? JsonDecoder
        if (jsonDecoder == null) {
            // Outside JSON the value is read as a plain double, and a decoding exception becomes
            // null.
            return runCatching { decoder.decodeDouble() }.getOrNull()
        }
        val element = jsonDecoder.decodeJsonElement()
        if (element is JsonNull) return null
        // Arrays and objects are not primitives, so they decode to null.
        val primitive = element as? JsonPrimitive ?: return null
        return if (primitive.isString) {
            // Numeric text is accepted only when it parses to a positive value
            Nutrition.parseNumericValue(primitive.content).takeIf { it > 0.0 }
        } else {
            // A bare 3 yields 3.0, while non-numeric literals such as true give null.
            primitive.doubleOrNull ?: primitive.intOrNull?.toDouble()
        }
    }

    override fun serialize(encoder: Encoder, value: Double?) {
        if (value == null) {
            (encoder as? JsonEncoder)?.encodeJsonElement(JsonNull)
        } else {
            encoder.encodeDouble(value)
        }
    }
}
