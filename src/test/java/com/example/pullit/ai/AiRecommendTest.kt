/*
 * Runs the AI recommendation screen, the suggestion detail and a placeholder recipe route inside
 * one NavHost, backed by an in-memory Room database and the started backend. setUp wires ApiClient
 * to the mutable user field, installs the database and empties the shared AiRecommendHolder.
 * showScreens then composes the graph with the picker registry in place. Tests drive the screen by
 * typing chips or by returning a generated photo through the picker, poll for results with
 * waitFor, and check saves by reading the recipe DAO.
 */
package com.example.pullit.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Recipe
import com.example.pullit.service.AiRecommendService
import com.example.pullit.service.ApiClient
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.BackendStandIn
import com.example.pullit.ui.ai.AiRecommendHolder
import com.example.pullit.ui.ai.AiRecommendScreen
import com.example.pullit.ui.ai.SuggestionDetailScreen
import com.example.pullit.ui.theme.PullitTheme
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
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

/** The AI screen and the suggestion detail, composed with the real classes on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w360dp-h2000dp-xhdpi")
class AiRecommendTest {
    private val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    /**
     * Read whenever the provider lambda runs rather than copied at setUp, so the null assigned in
     * aRefusedRequestShowsItsError takes effect.
     */
    private var user: String? = "ai-user"

    /** The photo the picker hands back, when a test sets one. */
    private var photo: File? = null

    /**
     * Answers every launch at once with RESULT_OK and an intent carrying the file URI of photo, so
     * the photo button gets a result without any system picker; photo is read at launch time, so a
     * test must set it before clicking.
     */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            }
        }
    }

    @Before
    fun setUp() {
        BackendStandIn.ensureStarted()
        ApiClient.setUserIdProvider { user }
        // A fresh in-memory database for each test, installed as the app's instance so the
        // screens' saves land where the assertions read them.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        AppDatabase.setInstanceForTest(db)
        // AiRecommendHolder outlives a test, so its chips, searched list, suggestions and pool
        // matches are emptied here; otherwise they would appear on the next test's screen.
        AiRecommendHolder.ingredients.clear()
        AiRecommendHolder.searched = emptyList()
        AiRecommendHolder.suggestions = emptyList()
        AiRecommendHolder.poolMatches = emptyList()
    }

    /**
     * Providing picker through LocalActivityResultRegistryOwner makes the screen's result
     * launchers register with it instead of with the activity's registry.
     */
    private fun showScreens() = rule.setContent {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
            PullitTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "ai_recommend") {
                    composable("ai_recommend") { AiRecommendScreen(nav) }
                    composable("suggestion_detail/{index}") { SuggestionDetailScreen(it.arguments!!.getString("index")!!.toInt(), nav) }
                    // The recipe route only prints the id it was given, so opening a collection
                    // match is checked by the text Opened r-omelette.
                    composable("recipe_detail/{recipeId}") { Text("Opened ${it.arguments!!.getString("recipeId")}") }
                }
            }
        }
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * For example, ingredientsJson("tomato", "egg") gives
     * [{"name":"tomato","amount":"1"},{"name":"egg","amount":"1"}].
     */
    private fun ingredientsJson(vararg names: String) = names.joinToString(",", "[", "]") { """{"name":"$it","amount":"1"}""" }

    private fun typeIngredient(name: String) {
        // Assumes the screen shows a single text input; each name is typed and then turned into a
        // chip by the Add button.
        rule.onNode(hasSetTextAction()).performTextInput(name)
        rule.onNodeWithContentDescription("Add").performClick()
    }

    @Test
    fun typedIngredientsGiveSuggestionsAndMatchesFromTheCollection() {
        runBlocking {
            // The omelette shares tomato and egg with the typed chips; the stew shares only beef,
            // which is removed before searching.
            db.recipeDao().upsert(Recipe("r-omelette", "Tomato omelette", ingredientsJson = ingredientsJson("tomato", "egg", "salt")))
            db.recipeDao().upsert(Recipe("r-stew", "Beef stew", ingredientsJson = ingredientsJson("beef", "potato")))
        }
        showScreens()
        listOf("tomato", "egg", "rice", "beef").forEach(::typeIngredient)
        // The fourth chip is removed again.
        rule.onAllNodesWithContentDescription("Remove")[3].performClick()
        rule.onNodeWithText("Get AI Suggestions").performClick()

        waitFor("Stir-fried tomato")
        rule.onNodeWithText("Stir-fried egg").assertExists()
        rule.onNodeWithText("Stir-fried rice").assertExists()
        waitFor("Tomato omelette")
        rule.onNodeWithText("Matches from Collection").assertExists()
        // With the beef chip gone, the stew matches nothing that was searched and stays off the
        // screen.
        assertTrue(rule.onAllNodesWithText("Beef stew").fetchSemanticsNodes().isEmpty())
        // The backend's pool: its tomato and egg stir-fry shares two of the three.
        waitFor("Tomato and egg stir-fry")
        // A pool recommendation opens in the suggestion detail and is saved from there.
        rule.onNodeWithText("Tomato and egg stir-fry").performClick()
        waitFor("Save to Recipes")
        rule.onNodeWithText("Beat the eggs with the salt.", substring = true).assertExists()
        rule.onNodeWithText("Save to Recipes").performClick()
        waitFor("Saved to Recipes")
        // A recipe saved from a pool suggestion is stored with needsSync set.
        assertTrue(runBlocking { db.recipeDao().getAllList() }.any { it.title == "Tomato and egg stir-fry" && it.needsSync })
        // Back returns to the AI screen, which still lists the collection match that the last
        // steps open.
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Tomato omelette")

        rule.onNodeWithText("Tomato omelette").performClick()
        waitFor("Opened r-omelette")
    }

    @Test
    fun photoGivesRecognisedIngredients() {
        // Quarters: red, orange / yellow, green.
        val picture = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val quarters = listOf(0xFF0000, 0xFF8C00, 0xFFDC00, 0x00C800)
        // Picks a colour by quarter: pixel (40, 10) gives (10 / 32) * 2 + 40 / 32 = 0 + 1 = 1, the
        // top-right quarter.
        for (y in 0 until 64) for (x in 0 until 64) picture.setRGB(x, y, quarters[(y / 32) * 2 + x / 32])
        photo = File(context.cacheDir, "ingredients.png").also { ImageIO.write(picture, "png", it) }
        showScreens()

        rule.onNodeWithText("Choose Photo").performClick()
        // Waits for lettuce first; the other three names are asserted once it is there, and New
        // Photo is offered for another try.
        waitFor("lettuce")
        listOf("tomato", "carrot", "egg").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("New Photo").assertExists()
    }

    @Test
    fun suggestionOpensAndIsSavedToTheLibrary() {
        AiRecommendHolder.searched = listOf("tofu", "mushroom")
        // Fills the holder directly from AiRecommendService, so the screen opens already showing
        // suggestions without typing or clicking.
        AiRecommendHolder.suggestions = runBlocking { AiRecommendService.suggestRecipes(AiRecommendHolder.searched) }
        showScreens()

        rule.onNodeWithText("Tofu soup").performClick()
        waitFor("Save to Recipes")
        rule.onNodeWithText("Simmer everything in water for 15 minutes.", substring = true).assertExists()
        rule.onNodeWithText("Save to Recipes").performClick()
        waitFor("Saved to Recipes")

        // The in-memory database started empty, so single fails unless exactly one recipe was
        // saved.
        val saved = runBlocking { db.recipeDao().getAllList() }.single()
        assertEquals("Tofu soup", saved.title)
        assertTrue(saved.needsSync)
        assertTrue(saved.ingredientsJson!!.contains("mushroom"))
        // Back on the AI screen, the library now holds it among the matches.
        rule.onNodeWithContentDescription("Back").performClick()
        // Two nodes now read Tofu soup: the suggestion and the saved recipe, matched from the
        // collection.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Tofu soup").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun aRefusedRequestShowsItsError() {
        // The provider now returns null, and the screen must show its generic error instead of
        // suggestions.
        user = null
        showScreens()
        typeIngredient("tomato")
        rule.onNodeWithText("Get AI Suggestions").performClick()
        waitFor("Something went wrong")
    }
}
