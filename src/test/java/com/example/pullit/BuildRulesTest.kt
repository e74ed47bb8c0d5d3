/*
 * Checks small rules and the app's resources under Robolectric, with a plain
 * android.app.Application in place of PullitApp, so no app start is involved. Each test calls one
 * rule with fixed input and compares the result.
 */
package com.example.pullit

import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.UpdateGate
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.RecipeNutritionCalculator
import com.example.pullit.ui.mealplan.GroceryShareFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The first rules that compile on their own, and the app's resources as Robolectric reads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BuildRulesTest {
    @Test
    fun readsTheAppsStringResource() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals("Pullit", context.getString(R.string.app_name))
        // Fails when Robolectric runs this class against any SDK other than 35.
        assertEquals(35, android.os.Build.VERSION.SDK_INT)
    }

    @Test
    fun updateDialogShowsOnlyForAnotherVersionOfAReleaseBuild() {
        // Remote 1.3.13 against installed 1.3.12 on a release build shows the dialog; an equal
        // version or a debug build does not.
        assertTrue(UpdateGate.shouldShowUpdateDialog("1.3.13", "1.3.12", isDebugBuild = false))
        assertFalse(UpdateGate.shouldShowUpdateDialog("1.3.12", "1.3.12", isDebugBuild = false))
        assertFalse(UpdateGate.shouldShowUpdateDialog("1.3.13", "1.3.12", isDebugBuild = true))
    }

    @Test
    fun editedAmountScalesTheIngredientsCalories() {
        val original = listOf(Ingredient("rice", "100 g", kcal = 130.0), Ingredient("egg", "1", kcal = 70.0))
        val edited = listOf(Ingredient("rice", "200 g"), Ingredient("tofu", "2"))
        // The rice row's amount goes from 100 g to 200 g, so its 130 kcal doubles to 260.
        val adjusted = RecipeNutritionCalculator.ingredients(edited, original)
        assertEquals(260.0, adjusted[0].kcal!!, 0.001)
        // A renamed ingredient keeps its own (missing) kcal.
        assertEquals(null, adjusted[1].kcal)
    }

    @Test
    fun groceryShareTextGroupsByCategoryWithOtherFirstAndBoughtLast() {
        val items = listOf(
            GroceryItem(id = "1", name = "Milk", amount = "1 l", category = "Dairy"),
            GroceryItem(id = "2", name = "Salt", category = null),
            GroceryItem(id = "3", name = "Eggs", amount = "6", checked = true, category = "Dairy"),
        )
        val data = GroceryShareFormatter.makeShareData(items, "Groceries", "This week")!!
        // Salt has no category and lands under "Other", which comes before "Dairy"; Eggs, being
        // checked, leaves Dairy for the bought section.
        assertEquals(listOf("Other", "Dairy"), data.sections.map { it.title })
        assertEquals("Bought", data.boughtSection!!.title)
        val text = GroceryShareFormatter.plainText(data)
        assertTrue(text, text.startsWith("Groceries\nThis week\n\n"))
        // Milk comes before Eggs because bought items come last.
        assertTrue(text, text.indexOf("Milk") < text.indexOf("Eggs"))
        // An empty list gives no share data at all.
        assertEquals(null, GroceryShareFormatter.makeShareData(emptyList(), "t", "s"))
    }
}
