/*
 * Holds a titled grocery list split into sections, plus an optional bought section.
 */
package com.example.pullit.ui.mealplan

data class GroceryShareData(
    val title: String,
    val subtitle: String,
    val sourceLabel: String,
    val sections: List<GroceryShareSectionData>,
    val boughtSection: GroceryShareSectionData?
)
