/*
 * Drives the signed-in app by clicks and back presses through its screens under Robolectric, each
 * test as a fresh install. Test data is written straight into the Room database, and each step
 * waits for a text that only the next screen shows before acting. The back presses must come in
 * order, since each one leaves the screen the next step expects.
 */
package com.example.pullit

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.stubs.StandIns
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Every destination of the graph, reached by clicking from the signed-in app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class NavigationTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.ensureStarted()
    }

    /**
     * Not a rule itself: the chain below wraps it, so the install reset runs before the activity
     * launches.
     */
    val rule = mainActivityRule()

    @get:Rule
    val chain = freshInstall(rule)

    /**
     * Takes the first match, since a text such as a tab's label can appear on more than one node.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text)[0].performClick()

    /**
     * Runs on the UI thread, where the back dispatcher must be called.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun everyDestinationOpensFromTheUi() {
        rule.startSignedIn()
        val db = AppDatabase.getInstance(rule.activity)
        runBlocking {
            // Two steps, so the cooking screen shows "1 / 2"; needsSync marks both rows for
            // upload.
            db.recipeDao().upsert(Recipe("nav-r", "Nav Soup", stepsJson = Json.encodeToString(listOf(Step(1, "Boil"), Step(2, "Serve"))), needsSync = true))
            db.cookbookDao().upsert(Cookbook(id = "nav-cb", title = "Nav Book", needsSync = true))
        }
        // The list fills from the database asynchronously, so the test waits before clicking.
        rule.waitForText("Nav Soup")

        rule.onNodeWithContentDescription("Random recipe").performClick()
        rule.waitForText("Tap to Spin")
        back()
        rule.onNodeWithContentDescription("Import Recipe").performClick()
        rule.waitForText("Paste")
        rule.onNodeWithText("Write recipe manually").performScrollTo().performClick()
        rule.waitForText("Create Recipe")
        back()
        // The first back leaves the create screen and the second the import sheet.
        back()

        click("Nav Soup")
        rule.waitForText("Start Cooking")
        rule.onNodeWithContentDescription("Edit").performClick()
        rule.waitForText("Edit Recipe")
        back()
        rule.waitForText("Start Cooking")
        click("Start Cooking")
        // Substring match, because the step counter is shown within a longer text.
        rule.waitForText("1 / 2", substring = true)
        back()
        rule.waitForText("Start Cooking")
        back()

        rule.waitForText("Cookbooks")
        click("Cookbooks")
        rule.waitForText("Nav Book")
        click("Nav Book")
        rule.waitForText("Add recipes from your collection")
        back()

        rule.waitForText("Meal Plan")
        click("Meal Plan")
        rule.onNodeWithContentDescription("Grocery List").performClick()
        rule.waitForText("Grocery List")
        back()

        rule.waitForText("AI")
        click("AI")
        rule.onNode(hasSetTextAction()).performTextInput("tomato")
        rule.onNodeWithContentDescription("Add").performClick()
        click("Get AI Suggestions")
        // The test expects a suggestion with this title after adding "tomato".
        rule.waitForText("Stir-fried tomato")
        click("Stir-fried tomato")
        rule.waitForText("Save to Recipes")
        back()

        rule.waitForText("More")
        click("More")
        rule.onNodeWithText("Privacy Info").performScrollTo().performClick()
        rule.waitForText("Data & Privacy")
    }

    @Test
    fun aRecipeWrittenByHandOpensOnceSaved() {
        rule.startSignedIn()
        rule.onNodeWithContentDescription("Import Recipe").performClick()
        rule.onNodeWithText("Write recipe manually").performScrollTo().performClick()
        rule.waitForText("Create Recipe")
        rule.onNodeWithText("Title").performTextInput("Hand Soup")
        click("Save")
        // The recipe opens over the list, not over the import sheet.
        rule.waitForText("Start Cooking")
        rule.waitForText("Hand Soup")
        back()
        // Back from the saved recipe returns to the list with its tabs.
        rule.waitForText("Meal Plan")
    }
}
