package com.example.pullit.viewmodel

/**
 * Calorie filter of the recipe list, in kcal (FilterStrings: any, under300, under500, under800,
 * over800). A recipe whose calories cannot be read passes only ANY.
 */
enum class CalorieFilter(private val kcal: IntRange?) {
    ANY(null),
    UNDER_300(0..300),
    UNDER_500(0..500),
    UNDER_800(0..800),
    OVER_800(801..Int.MAX_VALUE);

    fun matches(calories: String?): Boolean {
        val range = kcal ?: return true
        val value = calories?.let { Regex("""\d+(?:\.\d+)?""").find(it) }?.value?.toDoubleOrNull() ?: return false
        return value.toInt() in range
    }
}
