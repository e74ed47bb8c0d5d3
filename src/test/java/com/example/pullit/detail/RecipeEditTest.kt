/*
 * Opens RecipeEditScreen through a NavHost that starts on a placeholder list and navigates to the
 * edit route at once, so saving can return to the list. Pickers are answered by PickerAnswers, and
 * the database is a fresh in-memory one. One test builds a new recipe with a cover, reordered
 * steps, a step photo and a trailing blank step. The other renames a stored recipe. Both read the
 * saved rows back through the DAO.
 */
package com.example.pullit.detail

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Step
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.recipes.RecipeEditScreen
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w320dp-h2400dp")
class RecipeEditTest {
    private val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    private val s = EnglishStrings
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        db = freshDatabase()
    }

    private fun edit(recipeId: String, answers: PickerAnswers = PickerAnswers(photoUri("picked"))) = rule.setContent {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides answers) {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "recipes") {
                composable("recipes") { androidx.compose.material3.Text("List") }
                composable("edit") { RecipeEditScreen(recipeId, nav) }
            }
            // Navigating from an effect leaves "recipes" on the back stack beneath "edit".
            androidx.compose.runtime.LaunchedEffect(Unit) { nav.navigate("edit") }
        }
    }

    /**
     * Labels can also appear as plain text, so requiring a set-text action keeps only input
     * fields. The index then picks among repeated fields, such as step contents.
     */
    private fun field(label: String, index: Int = 0) = rule.onAllNodes(hasText(label) and hasSetTextAction())[index]

    private fun stored() = runBlocking { db.recipeDao().getAllList() }

    @Test
    fun newRecipeWithCoverReorderedStepsAndAStepPhotoDropsTheBlankStep() {
        edit("new")
        rule.waitForText(s.createRecipe)
        field(s.title).performTextInput("Pancakes")
        // The picker answers at once, so the button label switches to the change-image text.
        rule.onNodeWithText(s.chooseImage).performClick()
        rule.waitForText(s.changeImage)
        field(s.content, 0).performTextInput("Mix")
        rule.onNodeWithText(s.addStep).performClick()
        field(s.content, 1).performTextInput("Rest")
        rule.onNodeWithText(s.addStep).performClick()
        field(s.content, 2).performTextInput("Fry")
        // Moving the third step (Fry) up swaps it with Rest, giving Mix, Fry, Rest.
        rule.onAllNodesWithContentDescription(s.moveStepUp)[2].performClick()
        // The first image button adds a photo to the first step through the picker.
        rule.onAllNodesWithContentDescription(s.image)[0].performClick()
        // A blank fourth step is added before saving, and the saved list must not contain it.
        rule.onNodeWithText(s.addStep).performClick()
        rule.onNodeWithText(s.save).performClick()

        rule.waitFor { stored().isNotEmpty() }
        val saved = stored().single()
        assertEquals("Pancakes", saved.title)
        assertTrue(saved.needsSync)
        assertTrue(File(saved.coverImagePath!!).exists())
        val steps = Json.decodeFromString<List<Step>>(saved.stepsJson!!)
        // Orders are renumbered 1 to 3 after the move, and the blank step is gone.
        assertEquals(listOf(1 to "Mix", 2 to "Fry", 3 to "Rest"), steps.map { it.order to it.instruction })
        // The step photo is stored as a path to a file that exists.
        assertTrue(File(steps[0].imageUrls.single()).exists())
        // Saving returns to the list destination.
        rule.waitForText("List")
    }

    @Test
    fun editingAStoredRecipeKeepsItsStepsAndMarksItForSync() {
        runBlocking { db.recipeDao().upsert(recipe()) }
        edit("r1")
        rule.waitForText("Tomato Egg")
        // The field is cleared first because text input appends to the existing title.
        field(s.title).performTextClearance()
        field(s.title).performTextInput("Tomato and Egg")
        rule.onNodeWithText(s.save).performClick()
        rule.waitFor { stored().single().title == "Tomato and Egg" }
        val saved = stored().single()
        assertTrue(saved.needsSync)
        // Steps and ingredients are compared with a freshly built default recipe, so they must be
        // saved unchanged.
        assertEquals(recipe().stepsJson, saved.stepsJson)
        assertEquals(recipe().ingredientsJson, saved.ingredientsJson)
    }
}
