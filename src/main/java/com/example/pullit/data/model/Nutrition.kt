/*
 * Parses each free-text nutrient field to its first number, scales it by an optional ratio and
 * formats it for display, giving an empty string when the result is not positive.
 */
package com.example.pullit.data.model

import kotlin.math.roundToLong
import kotlinx.serialization.Serializable

@Serializable
data class Nutrition(
    val calories: String = "",
    val protein: String = "",
    val fat: String = "",
    val carbs: String = "",
) {
    /**
     * Text with no digits, such as "n/a", parses to 0.0, so it counts as empty.
     */
    val isEmpty: Boolean
        get() = parseNumericValue(calories) <= 0.0 &&
            parseNumericValue(protein) <= 0.0 &&
            parseNumericValue(fat) <= 0.0 &&
            parseNumericValue(carbs) <= 0.0

    fun formattedCalories(ratio: Double = 1.0): String {
        val value = parseNumericValue(calories) * ratio
        // Rounds half up, so 250 kcal at ratio 0.5 gives "125 kcal", while a value of 0.4 rounds
        // to 0 and gives an empty string.
        val rounded = Math.round(value)
        return if (rounded > 0) "$rounded kcal" else ""
    }

    fun formattedProtein(ratio: Double = 1.0): String {
        return formatGrams(parseNumericValue(protein) * ratio)
    }

    fun formattedFat(ratio: Double = 1.0): String {
        return formatGrams(parseNumericValue(fat) * ratio)
    }

    fun formattedCarbs(ratio: Double = 1.0): String {
        return formatGrams(parseNumericValue(carbs) * ratio)
    }

    companion object {
        private val numericRegex = Regex("""(\d+(?:\.\d+)?)""")

        /**
         * Only the first digit run counts and a sign is ignored, so "-3" gives 3.0 and "1,200"
         * gives 1.0.
         */
        fun parseNumericValue(s: String): Double {
            val normalized = s.trim()
            if (normalized.isEmpty()) return 0.0

            return numericRegex.find(normalized)
                ?.groupValues
                ?.getOrNull(1)
                ?.toDoubleOrNull()
                ?: 0.0
        }

        private fun formatGrams(value: Double): String {
            if (value <= 0.0) return ""
            if (value >= 1.0) {
                return "${value.roundToLong()}g"
            }

            // Below 1 g one decimal is kept, so 0.46 gives "0.5g", and the decimal separator
            // follows the default locale.
            return String.format("%.1fg", value)
        }
    }
}
