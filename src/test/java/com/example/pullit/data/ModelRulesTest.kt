/*
 * Checks two pure rules: where a recipe's calorie text comes from, and which ingredient names a
 * step's text highlights.
 */
package com.example.pullit.data

import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.effectiveCaloriesText
import com.example.pullit.util.IngredientStepMatcher
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelRulesTest {
    @Test
    fun caloriesComeFromNutritionThenIngredientsThenTheLegacyText() {
        val ingredients = listOf(Ingredient("rice", "200 g", kcal = 260.0), Ingredient("egg", "2", kcal = 140.0))
        assertEquals("500 kcal", effectiveCaloriesText(Nutrition(calories = "500"), ingredients, 2, "900"))
        // Without nutrition, the ingredients add up to 260 + 140 = 400 kcal, and dividing by 2
        // servings gives 200.
        assertEquals("200 kcal", effectiveCaloriesText(null, ingredients, 2, "900"))
        // Salt has no kcal, so the legacy text is used, trimmed.
        assertEquals("900", effectiveCaloriesText(null, listOf(Ingredient("salt")), 2, " 900 "))
    }

    @Test
    fun stepTextHighlightsWholeWordsAndTheLongerOfOverlappingNames() {
        val step = "Fry the eggplant, then add green onion and 2 eggs."
        // egg is dropped because it only occurs inside eggplant and eggs, and onion because green
        // onion covers it.
        assertEquals(listOf("eggplant", "green onion"),
            IngredientStepMatcher.matchedSubstrings(step, listOf("egg", "onion", "green onion", "eggplant")))
    }
}
