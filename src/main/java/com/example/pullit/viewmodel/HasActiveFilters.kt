/*
 * Reports whether any recipe filter is set away from its default.
 */
package com.example.pullit.viewmodel

internal suspend fun hasActiveFilters(
    secondary: Triple<CookTimeFilter, CalorieFilter, Set<String>>,
    auxiliary: Pair<Boolean, Boolean>
): Boolean {
    // An empty tag set and both flags false count as inactive.
    return secondary.first != CookTimeFilter.ANY ||
        secondary.second != CalorieFilter.ANY ||
        secondary.third.isNotEmpty() ||
        auxiliary.first ||
        auxiliary.second
}
