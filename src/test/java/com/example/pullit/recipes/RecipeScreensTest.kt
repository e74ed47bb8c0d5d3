/*
 * Renders the library, cookbook detail and roulette composables inside a bare ComponentActivity
 * and drives them by their English labels. The database is reset to the four fixture recipes
 * before each test. The screens call the services that StandIns starts. ApiClient's provider
 * lambda reads user each time it is called, so a test switches accounts by reassigning that field.
 * Navigation callbacks record what was opened, and a NavHost destination prints "detail" plus the
 * recipe id, so opening a recipe shows up as text.
 */
package com.example.pullit.recipes

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.auth.AuthManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.sync.MigrationService
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.service.ApiClient
import com.example.pullit.service.PublicCookbookService
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.recipes.CookbookDetailScreen
import com.example.pullit.ui.recipes.RecipeListScreen
import com.example.pullit.ui.recipes.RouletteScreen
import com.example.pullit.ui.theme.PullitTheme
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.ImportViewModel
import com.example.pullit.viewmodel.RecipeListViewModel
import java.util.UUID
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

/** The library, cookbook and roulette screens with the real view model, database and stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class, qualifiers = "w360dp-h800dp-xhdpi")
class RecipeScreensTest {
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * componentActivityDeclared is the outer rule, so it takes effect before the compose rule
     * launches the activity.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    /**
     * Null until a test sets it; the roulette test never does.
     */
    private var user: String? = null

    @Before
    fun setUp() {
        StandIns.ensureStarted()
        ApiClient.setUserIdProvider { user }
        db = RecipeFixtures.freshDatabase(app)
        runBlocking { db.recipeDao().upsertAll(RecipeFixtures.library()) }
    }

    /**
     * Waits for exactly count matches, so a count of 0 waits for the text to disappear.
     */
    private fun SemanticsNodeInteractionsProvider.waitFor(text: String, count: Int = 1) =
        rule.waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    @Test
    fun theListSearchesDeletesWithUndoAndImportsOfficialPicks() {
        user = UUID.randomUUID().toString()
        val opened = mutableListOf<String>()
        val vm = RecipeListViewModel(app)
        rule.setContent {
            PullitTheme {
                // Two callbacks record into opened, one with the recipe id and one with cookbook:
                // plus the cookbook id; the others do nothing.
                RecipeListScreen(vm, ImportViewModel(app), AuthManager(db, MigrationService(app, SyncEngine(db))), { opened += it }, {}, {}, { opened += "cookbook:$it" }, {})
            }
        }
        rule.waitFor("Beef Stew")
        // carrot is an ingredient of Beef Stew only, so the search hides Tomato Egg.
        rule.onNode(hasSetTextAction()).performTextInput("carrot")
        rule.waitFor("Tomato Egg", 0)
        rule.onNodeWithText("Beef Stew").performClick()
        assertEquals(listOf("b"), opened)
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.waitFor("Tomato Egg")

        // A long press starts selection mode with one recipe selected.
        rule.onNodeWithText("Tomato Egg").performTouchInput { longClick() }
        rule.onNodeWithText("1 selected").assertExists()
        rule.onNodeWithContentDescription("Delete selected").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitFor("Tomato Egg", 0)
        rule.onNodeWithText("Undo").performClick()
        rule.waitFor("Tomato Egg")

        val task = BackgroundGenerationState.start()
        rule.waitFor("Generating recipe...")
        // Completing a background generation with autoCookbookRecommend opens the organize prompt
        // for the first fixture recipe, id a.
        BackgroundGenerationState.complete(task, RecipeFixtures.library()[0], autoCookbookRecommend = true)
        // The recommendation creates a cookbook tagged with the recipe's labels and holding it.
        rule.waitFor("Organize Recipe")
        rule.onNodeWithText("Create New Cookbook").performClick()
        rule.onNode(hasSetTextAction() and hasText("Cookbook name")).performTextInput("Brunch")
        rule.onNodeWithText("Create").performClick()
        rule.waitUntil(10_000) { runBlocking { db.cookbookDao().getAllList() }.any { it.title == "Brunch" } }
        val brunch = runBlocking { db.cookbookDao().getAllList() }.single()
        assertEquals(listOf("[\"a\"]", "[\"quick\"]"), listOf(brunch.recipeIdsJson, brunch.tagsJson))
        // The banner opens recipe a, which becomes the second entry, and then goes away.
        rule.onNodeWithText("Tap to view recipe").performClick()
        rule.waitFor("Tap to view recipe", 0)
        assertEquals(listOf("b", "a"), opened)

        rule.onNodeWithText("Cookbooks").performClick()
        rule.onNodeWithText("Official Picks").performClick()
        rule.waitFor("Weeknight Classics")
        rule.onNodeWithText("Egg fried rice").performClick()
        rule.onNodeWithText("Import selected").performClick()
        // Importing from the official cookbook opens its result as the third entry.
        rule.waitUntil(10_000) { opened.size == 3 }
        val official = runBlocking { PublicCookbookService.officialCookbooks() }.single { it.title == "Weeknight Classics" }
        assertTrue(official.hasImportedCopy)
        // With nothing selected, Open only opens the imported copy.
        rule.onNodeWithText("Official Picks").performClick()
        rule.waitFor("Deselect all")
        rule.onNodeWithText("Deselect all").performClick()
        rule.onNodeWithText("Open").performClick()
        rule.waitUntil(10_000) { opened.size == 4 }
        assertEquals("cookbook:${official.importedCookbookId}", opened.last())
        // Two recipe ids are now recorded as imported from this official cookbook.
        assertEquals(2, runBlocking { PublicCookbookService.officialCookbooks() }.single { it.title == "Weeknight Classics" }.importedRecipeIdSet.size)
    }

    @Test
    fun aCookbookIsFilledSharedByCodeAndJoinedByASecondUser() {
        // The owner's id is kept so user can be set back after the second account joins.
        val owner = UUID.randomUUID().toString().also { user = it }
        runBlocking { db.cookbookDao().upsert(Cookbook(id = "cb-1", title = "Weeknights")) }
        rule.setContent {
            PullitTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "cookbook") {
                    composable("cookbook") { CookbookDetailScreen("cb-1", nav) }
                    composable("recipe_detail/{recipeId}") { Text("detail " + it.arguments?.getString("recipeId")) }
                }
            }
        }
        rule.waitFor("Weeknights")
        rule.onNodeWithText("Add recipes from your collection").performClick()
        rule.waitFor("Pancakes")
        rule.onNodeWithText("Pancakes").performClick()
        // Picking Pancakes stores its id c as a one-element JSON array.
        rule.waitUntil(10_000) { runBlocking { db.cookbookDao().getById("cb-1")!!.recipeIdsJson } == "[\"c\"]" }
        rule.onNodeWithText("Done").performClick()
        rule.waitFor("Pancakes")

        rule.onNodeWithContentDescription("Share Cookbook").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("CB-", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The share code is read from the first text containing CB-.
        val code = rule.onAllNodesWithText("CB-", substring = true).fetchSemanticsNodes().first()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        // With user reassigned, join runs as another account, and the joined record points to
        // cb-1.
        user = UUID.randomUUID().toString()
        assertEquals("cb-1", runBlocking { SharedCookbookService.join(code) }.cookbookId)
        user = owner

        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("Pancakes").performClick()
        // Clicking the recipe navigates to recipe_detail/c, whose destination shows detail c.
        rule.waitFor("detail c")
    }

    @Test
    fun theRouletteDrawsByLabelAndOpensTheResult() {
        rule.setContent {
            PullitTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "roulette") {
                    composable("roulette") { RouletteScreen(nav) }
                    composable("recipe_detail/{recipeId}") { Text("detail " + it.arguments?.getString("recipeId")) }
                }
            }
        }
        rule.waitFor("Tap to Spin")
        // Setting the first Any group to quick limits the draw to Tomato Egg, so View Recipe leads
        // to id a.
        rule.onAllNodesWithText("Any")[0].performClick()
        rule.waitFor("quick")
        rule.onNodeWithText("quick").performClick()
        rule.onNodeWithText("Tap to Spin").performClick()
        rule.waitFor("View Recipe")
        rule.onNodeWithText("Spin Again").assertExists()
        rule.onNodeWithText("View Recipe").performClick()
        rule.waitFor("detail a")
    }
}
