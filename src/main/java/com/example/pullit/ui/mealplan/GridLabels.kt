/*
 * Bundles the meal-plan grid's display text into one value passed around as a whole; fixed labels
 * are plain strings, while counter and statistics texts are functions that format the numbers
 * given.
 */
package com.example.pullit.ui.mealplan

internal data class GridLabels(
    val thisWeek: String,
    val lastWeek: String,
    val nextWeek: String,
    val dayPlan: String,
    val weekPlan: String,
    val monthPlan: String,
    val noPlan: String,
    val breakfast: String,
    val lunch: String,
    val dinner: String,
    val snack: String,
    val addRecipe: String,
    val pickRecipe: String,
    val chooseRecipes: String,
    val addNote: String,
    val addNoteAction: String,
    val notePlaceholder: String,
    val remove: String,
    val noteCounter: (Int) -> String,
    val monthPlanned: (Int) -> String,
    val monthStats: (Int, Int) -> String,
)
