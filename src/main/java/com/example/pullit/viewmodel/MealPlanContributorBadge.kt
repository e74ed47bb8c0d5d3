/*
 * Pairs a name with a color string as one read-only value.
 */
package com.example.pullit.viewmodel

data class MealPlanContributorBadge(
    val colorHex: String,
    val name: String
)
