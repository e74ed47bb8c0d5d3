/*
 * The three time spans a grocery list can cover.
 */
package com.example.pullit.ui.mealplan

enum class GroceryListRange {
    TODAY,
    WEEK,
    NEXT_WEEK,
}
