/*
 * Plain JVM tests, with no Android runtime, of how GroceryListBuilder scales and merges
 * ingredients and of how mealPlanItemsFilter splits plan rows by scope. The recipe helper builds
 * each ingredientsJson from name/amount pairs. The plans mix real recipe rows with a row whose
 * recipe is gone and a note-only row, and the expected lists show that neither adds an ingredient.
 * Each assertion gives the arithmetic behind its amount.
 */
package com.example.pullit.mealplan

import com.example.pullit.data.model.FamilyGroup
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.viewmodel.GroceryListBuilder
import com.example.pullit.viewmodel.MealPlanViewModel.PlanScope
import com.example.pullit.viewmodel.mealPlanItemsFilter
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules a generated grocery list and the plan's scope rest on. */
class GroceryRulesTest {
    /**
     * Passed to the builder to parse ingredientsJson; keys the model does not declare are skipped
     * instead of failing the parse.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Joins the pairs into a JSON array, e.g. [{"name":"Tomato","amount":"200
     * g"},{"name":"Salt","amount":"1 pinch"}].
     */
    private fun recipe(id: String, title: String, servings: Int, vararg ingredients: Pair<String, String>) = Recipe(
        id = id, title = title, servings = servings,
        ingredientsJson = ingredients.joinToString(",", "[", "]") { (n, a) -> """{"name":"$n","amount":"$a"}""" },
    )

    @Test
    fun ingredientsScaleByPlannedServingsAndMergeByNameAndUnit() {
        val soup = recipe("r1", "Soup", 2, "Tomato" to "200 g", "Salt" to "1 pinch")
        // "tomato " has a trailing space and "50 G" an upper-case unit, yet both must merge with
        // the soup's "Tomato" 200 g.
        val salad = recipe("r2", "Salad", 1, "tomato " to "50 G", "Salt" to "2 g", "Oil" to "some")
        val plan = listOf(
            MealPlanItem(id = "a", recipeId = "r1", servings = 3),
            MealPlanItem(id = "b", recipeId = "r2", servings = 1),
            MealPlanItem(id = "c", recipeId = "gone"),
            MealPlanItem(id = "d", note = "Eat out"),
        )
        val built = GroceryListBuilder.buildMergedIngredients(plan, listOf(soup, salad), json)
        // Rows keep the order in which names first appear, and the first spelling seen gives the
        // display name.
        assertEquals(listOf("Tomato", "Salt", "Oil"), built.map { it.displayName })
        // 200 g at 3/2 servings is 300 g, plus 50 G of the same unit.
        assertEquals("350 g", built[0].amount)
        assertEquals(listOf("Soup", "Salad"), built[0].fromRecipes)
        // Different units are kept side by side as text.
        assertEquals("1.5 pinch, 2 g", built[1].amount)
        // An amount with no number passes through unchanged.
        assertEquals("some", built[2].amount)
    }

    @Test
    fun fractionsAndMixedNumbersScaleAndMergeWhole() {
        val pancakes = recipe("r1", "Pancakes", 2, "Flour" to "1 1/2 cups", "Sugar" to "1/2 cup")
        val crepes = recipe("r2", "Crepes", 1, "flour" to "1 1/2 cups")
        val plan = listOf(
            MealPlanItem(id = "a", recipeId = "r1", servings = 4),
            MealPlanItem(id = "b", recipeId = "r2", servings = 1),
            MealPlanItem(id = "c", recipeId = "r2", servings = 1),
        )
        val built = GroceryListBuilder.buildMergedIngredients(plan, listOf(pancakes, crepes), json)
        // 1 1/2 cups doubled is 3 cups, and each crepe batch adds 1 1/2 cups.
        assertEquals("6 cups", built[0].amount)
        // Sugar: 1/2 cup × 4/2 = 1, written with the singular "cup".
        assertEquals("1 cup", built[1].amount)
    }

    @Test
    fun personalScopeKeepsUngroupedRowsAndSharedScopeOnlyTheGroupsRows() = runBlocking {
        val rows = listOf(
            MealPlanItem(id = "mine"),
            MealPlanItem(id = "ours", groupId = "g1"),
            MealPlanItem(id = "old", groupId = "g0"),
        )
        val group = FamilyGroup(id = "g1", plan = "family", maxMembers = 6)
        // PERSONAL keeps only rows without a groupId, so "old" in group g0 is dropped from both
        // scopes.
        assertEquals(listOf("mine"), mealPlanItemsFilter(rows, PlanScope.PERSONAL, group).map { it.id })
        // SHARED keeps rows whose groupId equals the current group's id.
        assertEquals(listOf("ours"), mealPlanItemsFilter(rows, PlanScope.SHARED, group).map { it.id })
        // With no group, the shared scope is empty.
        assertEquals(emptyList<String>(), mealPlanItemsFilter(rows, PlanScope.SHARED, null).map { it.id })
    }
}
