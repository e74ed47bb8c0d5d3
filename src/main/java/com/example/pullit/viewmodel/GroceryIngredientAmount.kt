/*
 * Merges two grocery amount strings into one. Each is read as a leading number plus a unit, and
 * when the units match, ignoring case and outer spaces, the numbers are added and printed again;
 * otherwise the two texts are joined with a comma.
 */
package com.example.pullit.viewmodel

object GroceryIngredientAmount {
    fun merge(existing: String, incoming: String): String {
        val left = existing.trim()
        val right = incoming.trim()
        if (left.isBlank()) return right
        if (right.isBlank()) return left

        val leftAmount = ParsedAmount.parse(left)
        val rightAmount = ParsedAmount.parse(right)
        // add returns null for an unparseable right side or a different unit, so merged is null
        // exactly when the amounts cannot be summed; "1 cup" and "2 Cup" give "3 cup", keeping the
        // left unit and separator.
        val merged = leftAmount?.add(rightAmount)?.formatted
        if (merged != null) return merged

        // Unparseable or mismatched amounts are kept as text, and an incoming value already
        // listed in the existing one is not appended again.
        return if (right in left.split(", ")) left else "$left, $right"
    }

    private data class ParsedAmount(
        val amount: Double,
        val unit: String,
        val separator: String
    ) {
        private val normalizedUnit: String
            get() = unit.trim().lowercase()

        val formatted: String
            get() {
                // Whole amounts print with no decimal point, and others are rounded to three
                // places, so 1.5 prints as "1.5".
                val number = if (amount == amount.toLong().toDouble()) {
                    amount.toLong().toString()
                } else {
                    formatGroceryNumber(amount)
                }
                val trimmedUnit = unit.trim()
                return if (trimmedUnit.isEmpty()) number else "$number$separator$trimmedUnit"
            }

        fun add(other: ParsedAmount?): ParsedAmount? {
            if (other == null || normalizedUnit != other.normalizedUnit) return null
            return copy(amount = amount + other.amount)
        }

        companion object {
            /**
             * Group 1 is the number, group 3 the spaces after it and group 4 the unit; "1 1/2
             * cups" gives 1.5, " " and "cups".
             */
            private val regex = Regex("""^($GROCERY_NUMBER)((\s*)(.*))$""")

            fun parse(value: String): ParsedAmount? {
                // A value that does not start with a number, or has a zero denominator, gives
                // null, and merge then keeps the amounts as text.
                val match = regex.find(value.trim()) ?: return null
                val amount = parseGroceryNumber(match.groupValues[1]) ?: return null
                return ParsedAmount(amount, match.groupValues[4], match.groupValues[3])
            }
        }
    }
}
