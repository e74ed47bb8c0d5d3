@file:JvmName("GroceryListBuilderKt")

package com.example.pullit.viewmodel

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounds to three decimals, half up, without trailing zeros: 0.33333 gives "0.333".
 */
internal fun formatGroceryNumber(value: Double): String {
    return BigDecimal.valueOf(value)
        .setScale(3, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()
}

/** A leading amount: a whole or decimal number, a fraction such as "1/2", or a mixed number such as "1 1/2". */
internal const val GROCERY_NUMBER = """\d+(?:\.\d+)?(?:\s+\d+/\d+|/\d+)?"""

/** The value of a [GROCERY_NUMBER] match; null for a zero denominator. */
internal fun parseGroceryNumber(text: String): Double? {
    val parts = text.trim().split(Regex("""\s+"""))
    val last = parts.last().split('/')
    val lastValue = if (last.size == 2) {
        val denominator = last[1].toDouble()
        if (denominator == 0.0) return null
        last[0].toDouble() / denominator
    } else {
        last[0].toDouble()
    }
    return if (parts.size == 2) parts[0].toDouble() + lastValue else lastValue
}
