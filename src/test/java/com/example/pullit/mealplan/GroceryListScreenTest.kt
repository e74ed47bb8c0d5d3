/*
 * Drives GroceryListScreen in a bare ComponentActivity over the app's AppDatabase. Before each
 * test, a fixed week of plans is written. The screen then generates this week's list, and the test
 * checks the merged rows in Room, the shared text and PNG, a category move and the clearing of
 * checked rows. Where an assertion is about stored rows, the helpers wait on Room; they wait on
 * the UI only where the screen must show something, because Room's flow can reach the screen after
 * the write.
 */
package com.example.pullit.mealplan

import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.PullitApp
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.mealplan.GroceryListScreen
import com.example.pullit.viewmodel.WeeklyGridViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The grocery list generated from the plan, sorted by the backend stand-in, checked, cleared and shared. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PullitApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroceryListScreenTest {
    companion object {
        /**
         * Started once for the whole class, before any activity is launched.
         */
        @JvmStatic @BeforeClass
        fun standIns() = StandIns.ensureStarted()
    }

    private val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * componentActivityDeclared is the outer rule, so it wraps the compose rule and runs before
     * the activity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(compose)

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = AppDatabase.getInstance(app)
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private val day = 24 * 3_600_000L

    @Before
    fun plannedWeek() = runBlocking(Dispatchers.IO) {
        // FileProvider keeps each authority's roots for the whole process; this test's cache dir is new.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The database is the process-wide instance, so rows from other tests would otherwise be
        // merged into this list.
        db.clearAllTables()
        // Both recipes use tomato, spelled "Tomato" and "tomato", so the generated list must merge
        // them into one row.
        db.recipeDao().upsertAll(listOf(
            Recipe("r1", "Tomato Soup", servings = 2, ingredientsJson = """[{"name":"Tomato","amount":"200 g"},{"name":"Milk","amount":"1 l"}]"""),
            Recipe("r2", "Green Salad", servings = 1, ingredientsJson = """[{"name":"tomato","amount":"50 g"},{"name":"Lettuce","amount":"1 head"}]"""),
        ))
        // m1 is Monday's dinner. m2 is Wednesday: Monday plus two and a half days, cut back to the
        // start of that day, so a clock shift in the week still lands on the right date. m3 is
        // eight and a half days on, which falls in next week and must be left out.
        val monday = WeeklyGridViewModel.mondayOfWeek(System.currentTimeMillis())
        db.mealPlanDao().upsertAll(listOf(
            MealPlanItem("m1", recipeId = "r1", servings = 2, date = monday, mealType = "dinner"),
            MealPlanItem("m2", recipeId = "r2", date = WeeklyGridViewModel.startOfDay(monday + 2 * day + day / 2), mealType = "lunch"),
            MealPlanItem("m3", recipeId = "r2", date = WeeklyGridViewModel.startOfDay(monday + 8 * day + day / 2), mealType = "lunch"),
        ))
    }

    /**
     * waitForIdle runs before each check, so composition and the main looper settle before
     * condition reads anything; gives up after 20 s.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condition() }

    private fun list(): List<GroceryItem> = runBlocking { db.groceryDao().getAllList() }

    /**
     * Picks a share action from the menu and returns the intent wrapped in the chooser.
     * nextStartedActivity removes the intent it returns from Robolectric's queue, so each call
     * sees only the chooser its own click started.
     */
    private fun shared(action: String): Intent {
        compose.onNodeWithContentDescription("Share Shopping List").performClick()
        compose.onNodeWithText(action).performClick()
        var chooser: Intent? = null
        until { shadowOf(compose.activity).nextStartedActivity?.also { chooser = it } != null }
        // Fails if the activity started is anything other than a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun theWeeksListMergesSharedIngredientsIsCheckedClearedAndShared() {
        compose.setContent { GroceryListScreen(rememberNavController()) }
        compose.onNodeWithText("From meal plan").performClick()
        compose.onNodeWithText("This Week").performClick()
        // Three rows: Tomato (from both recipes), Milk and Lettuce.
        until { list().size == 3 }

        val byName = list().associateBy { it.name }
        // 200 g from the soup plus 50 g from the salad gives 250 g. The row keeps the first
        // spelling, "Tomato".
        assertEquals("250 g", byName.getValue("Tomato").amount)
        assertEquals("Produce", byName.getValue("Tomato").category)
        // The recipes the row came from are stored as a JSON array of titles, in plan order.
        assertEquals("""["Tomato Soup","Green Salad"]""", byName.getValue("Tomato").fromRecipesJson)
        // Next week's salad is not in this week's list.
        assertEquals("1 head", byName.getValue("Lettuce").amount)
        assertEquals("Dairy & Eggs", byName.getValue("Milk").category)
        // The header names the list that was just generated.
        compose.onNodeWithText("Current: This Week's List").assertExists()

        // The screen shows the rows once Room's flow has brought them, which can come after the write.
        until { compose.onAllNodesWithText("Milk").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Milk").performClick()
        // Waits for two things: the stored checked flag, and the "Clear Bought" control, which the
        // test expects once a row is bought.
        until { list().single { it.name == "Milk" }.checked && compose.onAllNodesWithText("Clear Bought").fetchSemanticsNodes().isNotEmpty() }
        val text = shared("Share Text").getStringExtra(Intent.EXTRA_TEXT)!!
        // Categories are headings, and each row is "- name amount". The recipes follow "From："
        // with a full-width colon and are joined by "、".
        assertTrue(text, text.contains("Produce\n- Tomato 250 g\n  From：Tomato Soup、Green Salad\n- Lettuce 1 head"))
        // Checked rows move to a final "Bought" section.
        assertTrue(text, text.endsWith("Bought\n- Milk 1 l\n  From：Tomato Soup"))

        @Suppress("DEPRECATION")
        val image = shared("Share Image").getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is shared through a FileProvider content URI, not as a file path.
        assertEquals("com.example.pullit.fileprovider", image.authority)
        val png = File(app.cacheDir, "share_grocery.png").readBytes()
        // Bytes 1 to 3 of any PNG file's signature spell "PNG"; byte 0 is not printable.
        assertEquals("PNG", String(png.copyOfRange(1, 4)))
        // The rendered list is 1080 px wide, whatever the screen's own size.
        assertEquals(1080, BitmapFactory.decodeByteArray(png, 0, png.size).width)

        // A long press on a row moves it to another category of the list.
        compose.onNodeWithText("Lettuce").performTouchInput { longClick() }
        // The long press opens a list of categories; choosing one moves the row into it.
        compose.onNodeWithText("Dairy & Eggs").performClick()
        until { list().single { it.name == "Lettuce" }.category == "Dairy & Eggs" }

        // The first tap is the list's own "Clear Bought". The second goes to the last node with
        // that text, which the test uses as the confirmation.
        compose.onAllNodesWithText("Clear Bought")[0].performClick()
        compose.onAllNodesWithText("Clear Bought").onLast().performClick()
        // Only Milk was checked, so Lettuce and Tomato remain.
        until { list().map { it.name }.sorted() == listOf("Lettuce", "Tomato") }
    }
}
