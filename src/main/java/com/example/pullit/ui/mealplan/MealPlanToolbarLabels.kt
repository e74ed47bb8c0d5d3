/*
 * Holds the labels for generating today, the week and next week.
 */
package com.example.pullit.ui.mealplan

data class MealPlanToolbarLabels(
    val generateToday: String,
    val generateWeek: String,
    val generateNextWeek: String,
)
