/*
 * Runs ImportSheet in a NavHost against the backend started by BackendStandIn and a fresh
 * in-memory database. The NavHost has a home route, the mode-choice route with an optional
 * targetRecipeId, and recipe and cookbook routes that only print their ids. setUp opens the sheet
 * before every test, with a random user that ApiClient reads through a lambda over the user field.
 * Tests import pasted text, links served by a local HttpServer, a blank text, an import past the
 * weekly limit, a public cookbook code and an invite code, and check where navigation lands and
 * what the database holds.
 */
package com.example.pullit.importing

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.room.Room
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import com.example.pullit.service.ApiClient
import com.example.pullit.service.RecipeGenerationService
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.BackendStandIn
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.import_recipe.ImportSheet
import com.example.pullit.ui.navigation.Screen
import com.example.pullit.ui.navigation.observeCookbookIds
import com.example.pullit.viewmodel.BackgroundGenerationState
import com.example.pullit.viewmodel.ImportViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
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

/** The import sheet at its route, with the activity's ImportViewModel, on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImportSheetTest {
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(compose)
    private val S = EnglishStrings
    private lateinit var db: AppDatabase
    private lateinit var nav: NavHostController
    /**
     * The provider lambda reads this var on each use, so reassigning it switches the user for
     * later calls.
     */
    private var user = UUID.randomUUID().toString()

    @Before
    fun setUp() {
        BackendStandIn.ensureStarted()
        ApiClient.setUserIdProvider { user }
        db = Room.inMemoryDatabaseBuilder(compose.activity, AppDatabase::class.java).build()
        // The database is set as AppDatabase's instance so that the sheet writes to it.
        AppDatabase.setInstanceForTest(db)
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("home") }
                composable(
                    Screen.ModeChoice.route,
                    arguments = listOf(navArgument("targetRecipeId") { nullable = true; defaultValue = null }),
                ) { ImportSheet(nav, it.arguments?.getString("targetRecipeId")) }
                // These destinations only print their ids as text, and the tests wait for that
                // text.
                composable(Screen.RecipeDetail.route) { Text("opened ${it.arguments?.getString("recipeId")}") }
                composable(Screen.CookbookDetail.route) { Text("cookbook ${it.arguments?.getString("cookbookId")}") }
            }
            // On the main thread, as the app's navigation collects it.
            LaunchedEffect(nav) { withContext(Dispatchers.Main) { observeCookbookIds(nav) } }
        }
        // runOnIdle runs after the NavHost has composed and nav has been set.
        compose.runOnIdle { nav.navigate(Screen.ModeChoice.createRoute()) }
    }

    /**
     * Requiring a click action picks the button among nodes that share its text.
     */
    private val importButton get() = compose.onNode(hasText(S.importRecipe) and hasClickAction())

    private fun import(tab: String, input: String) {
        compose.onNodeWithText(tab).performClick()
        // The input replaces any text already in the field.
        compose.onNode(hasSetTextAction()).performTextReplacement(input)
        importButton.performClick()
    }

    /** Waits for [node] to show; reading the semantics also runs what the main thread has queued. */
    private fun waitFor(node: SemanticsMatcher) =
        compose.waitUntil(30_000) { compose.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }

    /** Waits until the sheet has opened the saved recipe, and returns it. */
    private fun openedRecipe(): Recipe {
        // The recipe route prints "opened " followed by the id, so any such text means navigation
        // reached it.
        waitFor(hasText("opened ", substring = true))
        assertEquals(Screen.RecipeDetail.route, nav.currentDestination?.route)
        // The id is read from the back stack entry's arguments, not from the printed text.
        val id = nav.currentBackStackEntry!!.arguments!!.getString("recipeId")!!
        return runBlocking { db.recipeDao().getById(id)!! }
    }

    @Test
    fun pastedTextBecomesASavedRecipeThatOpens() {
        val text = "Tomato eggs\nIngredients\n- 3 eggs\n- 2 tomatoes\nSteps\n1. Beat the eggs\n2. Fry with the tomatoes"
        import(S.text, text)
        val recipe = openedRecipe()
        assertEquals("Tomato eggs", recipe.title)
        assertTrue(recipe.ingredientsJson!!.contains("tomatoes"))
        // Text imports record "local:text" as the source and keep the pasted text as originalText.
        assertEquals("local:text", recipe.sourceUrl)
        assertEquals(text, recipe.originalText)
        assertTrue("a new import is pushed", recipe.needsSync)
    }

    /** Its ingredients ("amount name") and steps. */
    private fun Recipe.content(): Pair<List<String>, List<String>> {
        // ignoreUnknownKeys lets decoding skip stored fields that these serializers do not
        // declare.
        val json = Json { ignoreUnknownKeys = true }
        return json.decodeFromString(ListSerializer(Ingredient.serializer()), ingredientsJson!!).map { "${it.amount} ${it.name}" } to
            json.decodeFromString(ListSerializer(Step.serializer()), stepsJson!!).map { it.instruction }
    }

    /** Pages served on this machine: with schema.org JSON-LD, of plain text, and without a recipe (its error, nothing saved). */
    @Test
    fun aRecipePagesLinkBecomesItsIngredientsAndSteps() {
        // Port 0 lets the system choose a free loopback port, which is read back from the server's
        // address.
        val pages = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        mapOf(
            "/cake" to """<script type="application/ld+json">{"@type":"Recipe","name":"Lemon cake","recipeIngredient":["200 g flour","2 lemons"],
                "recipeInstructions":[{"@type":"HowToStep","text":"Mix the flour with the juice."},{"@type":"HowToStep","text":"Bake for 40 minutes."}]}</script>""",
            "/pancakes" to "<h1>Pancakes</h1><h2>Ingredients</h2><ul><li>2 eggs</li><li>300 ml milk</li></ul>" +
                "<h2>Method</h2><ol><li>Whisk the eggs into the milk.</li><li>Fry thin pancakes.</li></ol>",
            "/about" to "<h1>About us</h1><p>We cook at home.</p>",
        ).forEach { (path, html) ->
            pages.createContext(path) { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(html.toByteArray()) } }
        }
        pages.start()
        val site = "http://127.0.0.1:${pages.address.port}"
        // Popping back to home, which is kept, and navigating again opens a fresh sheet for the
        // next link.
        fun again() = compose.runOnIdle { nav.popBackStack("home", false); nav.navigate(Screen.ModeChoice.createRoute()) }
        try {
            import(S.link, "$site/cake")
            val cake = openedRecipe()
            // JSON-LD supplies the title and steps, and the page URL becomes the source.
            assertEquals("Lemon cake" to "$site/cake", cake.title to cake.sourceUrl)
            assertEquals(listOf("200 g flour", "2 lemons") to listOf("Mix the flour with the juice.", "Bake for 40 minutes."), cake.content())
            again()
            import(S.link, "$site/pancakes")
            // A page without JSON-LD is read from its headings and lists.
            assertEquals(listOf("2 eggs", "300 ml milk") to listOf("Whisk the eggs into the milk.", "Fry thin pancakes."), openedRecipe().content())
            again()
            import(S.link, "$site/about")
            waitFor(hasText("No recipe found on the page"))
            // The failing page saves nothing, so only the two earlier recipes are stored.
            assertEquals(2, runBlocking { db.recipeDao().count() })
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            pages.stop(0)
        }
    }

    @Test
    fun aBlankTextStartsNoImport() {
        compose.onNodeWithText(S.text).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("  \n ")
        // Whitespace-only text leaves the button disabled.
        importButton.assertIsNotEnabled()
        // Handed on without the sheet (as a queued share is), it starts no task either.
        val vm = ViewModelProvider(compose.activity)[ImportViewModel::class.java]
        // BackgroundGenerationState is process-wide, so the count taken here is the baseline
        // instead of zero.
        val before = BackgroundGenerationState.tasks.value.size
        compose.runOnIdle { vm.importFromText("  \n ") }
        compose.waitForIdle()
        assertEquals(before, BackgroundGenerationState.tasks.value.size)
        assertEquals(0, runBlocking { db.recipeDao().count() })
    }

    @Test
    fun theSixthImportOfAWeekShowsTheLimitMessage() {
        // WEEKLY_LIMIT imports are made directly through the service for this user, so the sheet's
        // import is one past the limit.
        runBlocking { repeat(BackendStandIn.WEEKLY_LIMIT) { RecipeGenerationService.parseRecipeFromText("Soup $it\nwater") } }
        import(S.text, "Bread\nflour\nbake")
        waitFor(hasText(S.importErrors.limitTitle))
        compose.onNodeWithText(S.importErrors.limitMessage).assertExists()
        assertEquals(0, runBlocking { db.recipeDao().count() })
        // On the limit error the sheet stays on its route, and nothing is saved.
        assertEquals(Screen.ModeChoice.route, nav.currentDestination?.route)
    }

    @Test
    fun aPublicCookbookCodeIsPreviewedThenImported() {
        compose.onNodeWithText(S.link).performClick()
        // The code is found inside surrounding words, and typing alone loads the preview.
        compose.onNode(hasSetTextAction()).performTextInput("Import PULLIT-SOUP in Pullit")
        waitFor(hasText("Warming Soups"))
        compose.onNodeWithText("Miso soup with tofu").assertExists()
        compose.onNodeWithText("Sweet corn soup").performClick()
        importButton.performClick()
        // Importing from a cookbook preview opens the cookbook detail route.
        waitFor(hasText("cookbook ", substring = true))
        assertEquals(Screen.CookbookDetail.route, nav.currentDestination?.route)
    }

    @Test
    fun anInviteCodeJoinsTheSharedCookbook() {
        val member = user
        user = UUID.randomUUID().toString()
        // The share is created as another user, and the field is then restored so the sheet joins
        // as a different member.
        val code = runBlocking { SharedCookbookService.createShare("family-dinners").inviteCode }
        user = member
        compose.onNodeWithText(S.link).performClick()
        // The code is lowercased, so joining must not depend on its case.
        compose.onNode(hasSetTextAction()).performTextInput(code.lowercase())
        compose.onNodeWithText("Join shared cookbook").performClick()
        waitFor(hasText("cookbook family-dinners"))
    }
}
