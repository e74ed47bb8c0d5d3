/*
 * Checks pure functions without an Android UI: how cook times and calories are read for the list
 * filters, and that RouletteSelector.draw fills its label groups with distinct recipes or returns
 * null.
 */
package com.example.pullit.recipes

import com.example.pullit.ui.recipes.RouletteDrawGroup
import com.example.pullit.ui.recipes.RouletteSelector
import com.example.pullit.viewmodel.CalorieFilter
import com.example.pullit.viewmodel.CookTimeFilter
import com.example.pullit.viewmodel.cookTimeMinutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules under the list's filters and the roulette's draw. */
class RecipeRulesTest {
    @Test
    fun cookTimesAreReadInMinutesAndUnreadableOnesPassOnlyAny() {
        // Decimal hours and Chinese minutes are read, a bare number counts as minutes, and text
        // with no number gives null.
        assertEquals(listOf(90, 45, 20, 90, 30, null), listOf("1 hour 30 min", "45 mins", "20", "1.5 h", "30分钟", "quick").map(::cookTimeMinutes))
        // The bounds differ: UNDER_30 includes 30 min, while OVER_1H excludes exactly 60.
        assertTrue(CookTimeFilter.UNDER_30.matches("30 min"))
        assertFalse(CookTimeFilter.OVER_1H.matches("60 min"))
        assertTrue(CookTimeFilter.OVER_1H.matches("1 hour 5 min"))
        assertFalse(CookTimeFilter.UNDER_1H.matches(null))
        assertTrue(CookTimeFilter.ANY.matches(null))
        // 799.5 is below 800; an empty string matches no bounded filter.
        assertTrue(CalorieFilter.UNDER_800.matches("799.5 kcal"))
        assertFalse(CalorieFilter.OVER_800.matches("800"))
        assertFalse(CalorieFilter.UNDER_300.matches(""))
    }

    @Test
    fun aDrawFillsEachLabelGroupWithDistinctRecipesOrFails() {
        val recipes = RecipeFixtures.library()
        val quick = RouletteDrawGroup(label = "Quick")
        val any = RouletteDrawGroup(count = 3)
        // Repeated because the draw is random. The label Quick finds only the tag quick on Tomato
        // Egg, so label matching ignores case, and 3 plus 1 picks use all four recipes without
        // repeats.
        repeat(20) {
            val draw = RouletteSelector.draw(recipes, listOf(any, quick))!!
            assertEquals("Tomato Egg", draw.single { it.groupId == quick.id }.recipe.title)
            assertEquals(4, draw.map { it.recipe.id }.distinct().size)
        }
        // Only one recipe is tagged quick, so a group asking for two cannot be filled.
        assertNull(RouletteSelector.draw(recipes, listOf(RouletteDrawGroup(label = "quick", count = 2))))
        // Five picks cannot be drawn from four recipes.
        assertNull(RouletteSelector.draw(recipes, listOf(RouletteDrawGroup(count = 5))))
    }
}
