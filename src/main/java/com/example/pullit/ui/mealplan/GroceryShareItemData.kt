/*
 * Carries one grocery item's id, name, amount and source recipe names for sharing.
 */
package com.example.pullit.ui.mealplan

data class GroceryShareItemData(
    val id: String,
    val name: String,
    val amount: String,
    val sourceRecipes: List<String>
)
