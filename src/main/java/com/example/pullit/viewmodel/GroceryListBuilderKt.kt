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
