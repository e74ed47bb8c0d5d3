package com.example.pullit.recipes

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.service.ApiClient
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.recipes.CookbookDetailScreen
import com.example.pullit.ui.recipes.RouletteScreen
import com.example.pullit.ui.theme.PullitTheme
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    private var user: String? = null

    @Before
    fun setUp() {
        StandIns.ensureStarted()
        ApiClient.setUserIdProvider { user }
        db = RecipeFixtures.freshDatabase(app)
        runBlocking { db.recipeDao().upsertAll(RecipeFixtures.library()) }
    }

    private fun SemanticsNodeInteractionsProvider.waitFor(text: String, count: Int = 1) =
        rule.waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    @Test
    fun aCookbookIsFilledSharedByCodeAndJoinedByASecondUser() {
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
        rule.waitUntil(10_000) { runBlocking { db.cookbookDao().getById("cb-1")!!.recipeIdsJson } == "[\"c\"]" }
        rule.onNodeWithText("Done").performClick()
        rule.waitFor("Pancakes")

        rule.onNodeWithContentDescription("Share Recipe").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("CB-", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val code = rule.onAllNodesWithText("CB-", substring = true).fetchSemanticsNodes().first()
            .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
        user = UUID.randomUUID().toString()
        assertEquals("cb-1", runBlocking { SharedCookbookService.join(code) }.cookbookId)
        user = owner

        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("Pancakes").performClick()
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
