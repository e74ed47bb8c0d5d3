/*
 * A titled group of share items, identified by its title.
 */
package com.example.pullit.ui.mealplan

data class GroceryShareSectionData(
    val title: String,
    val items: List<GroceryShareItemData>,
) {
    val id: String get() = title
}
