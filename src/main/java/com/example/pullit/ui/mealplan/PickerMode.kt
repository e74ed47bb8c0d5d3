/*
 * Two picker modes: one for recipes, one for a note.
 */
package com.example.pullit.ui.mealplan

enum class PickerMode { RECIPES, NOTE }
