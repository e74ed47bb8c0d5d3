/*
 * Tests the meal plan tab over the app's AppDatabase, either through MainActivity or with
 * MealPlanScreen set as the activity's content. freshInstall builds the rule chain around the
 * activity rule. Before each test, twoRecipes clears every table and writes two recipes. Changes
 * go through the screens' view models, so the checks read rows back from Room and wait on the UI
 * until the flow has shown them. The shared-space test plays two users: the owner pushes from a
 * separate in-memory database, and the member's sync is wired by hand before the screen is shown.
 */
package com.example.pullit.mealplan

import android.Manifest
import android.app.Application
import android.provider.CalendarContract
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.mainActivityRule
import com.example.pullit.PullitApp
import com.example.pullit.freshInstall
import com.example.pullit.startSignedIn
import com.example.pullit.data.AppSettings
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.AppSyncScheduler
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.data.sync.markDirty
import com.example.pullit.service.ApiClient
import com.example.pullit.service.GroupManager
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.mealplan.MealPlanScreen
import com.example.pullit.viewmodel.WeeklyGridViewModel
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import org.robolectric.fakes.RoboCursor

/** The meal plan tab with its real view models over the app's database, from the app's start where it says so. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PullitApp::class, qualifiers = "w360dp-h780dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MealPlanScreenTest {
    companion object {
        /**
         * The wait limit for until, in milliseconds.
         */
        const val TIMEOUT = 20_000L

        @JvmStatic @BeforeClass
        fun standIns() = StandIns.ensureStarted()
    }

    private val compose = mainActivityRule()
    @get:Rule val rules: RuleChain = freshInstall(compose)

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = AppDatabase.getInstance(app)

    /**
     * Also called from inside a test, so the recipes are present at the point that test needs
     * them.
     */
    @Before
    fun twoRecipes() = runBlocking(Dispatchers.IO) {
        db.clearAllTables()
        db.recipeDao().upsertAll(listOf(Recipe("r1", "Tomato Soup", servings = 2), Recipe("r2", "Green Salad")))
    }

    /** Waits for [condition], letting the main looper run the view models' coroutines meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(TIMEOUT) { compose.waitForIdle(); condition() }

    private fun plan(): List<MealPlanItem> = runBlocking { db.mealPlanDao().getAllList() }

    /** The "Add" button of a day of the shown week (0 = Monday) and a meal (0 = breakfast ... 3 = snack). */
    private fun add(day: Int, meal: Int) = compose.onAllNodesWithText("Add")[day * 4 + meal].performScrollTo().performClick()

    @Test
    fun twoRecipesAndANoteArePlannedOnTwoDaysThenServingsChangeAndOneIsRemoved() {
        compose.startSignedIn()
        // Seeds again after the sign-in has run, so both recipes are there when the picker opens.
        twoRecipes()
        compose.onAllNodesWithText("Meal Plan").onFirst().performClick()
        // 28 "Add" buttons are 7 days × 4 meals, the layout that add's index day * 4 + meal
        // assumes.
        until { compose.onAllNodesWithText("Add").fetchSemanticsNodes().size >= 28 }
        add(0, 0)
        compose.onNodeWithText("Tomato Soup").performClick()
        // Tuesday, meal 2. The note below at meal 1 is stored as "lunch", so meal 2 is the slot
        // after lunch.
        add(1, 2)
        compose.onNodeWithText("Green Salad").performClick()
        add(0, 1)
        compose.onNodeWithText("Note").performClick()
        // The note dialog's field is the only node that accepts text input.
        compose.onNode(hasSetTextAction()).performTextInput("Eat out")
        compose.onNodeWithText("Add Note").performClick()
        // Room's flow brings the rows to the grid after the write.
        until { plan().size == 3 && compose.onAllNodesWithText("Remove").fetchSemanticsNodes().size == 3 }

        // The first stepper is the soup's; after one tap, its stored servings must read 2.
        compose.onAllNodesWithContentDescription("Increase servings")[0].performScrollTo().performClick()
        until { plan().first { it.recipeId == "r1" }.servings == 2 && compose.onAllNodesWithText("2 servings").fetchSemanticsNodes().isNotEmpty() }
        // Monday: soup, note; Tuesday: salad.
        compose.onAllNodesWithText("Remove")[2].performScrollTo().performTouchInput { swipeLeft() }.performClick()
        until { plan().size == 2 }

        val days = WeeklyGridViewModel.mondayOfWeek(System.currentTimeMillis())
        // Sorting by meal type puts "breakfast" before "lunch", so the soup comes first.
        val (soup, note) = plan().sortedBy { it.mealType }
        // The soup is still marked needsSync, because nothing has pushed it yet.
        assertEquals(listOf("r1", "breakfast", days, true), listOf(soup.recipeId, soup.mealType, soup.date, soup.needsSync))
        // The stored note gets a "🍽️ " prefix in front of the typed text.
        assertEquals(listOf("🍽️ Eat out", "lunch", days), listOf(note.note, note.mealType, note.date))
        compose.onNodeWithText("2 servings").assertExists()
    }

    @Test
    @Suppress("DEPRECATION")
    fun aRecipeHandedOverFromItsDetailIsPlacedAndGetsACalendarEvent() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        AppSettings.getInstance(app).setCalendarSyncEnabled(true)
        val resolver = shadowOf(app.contentResolver)
        // The calendar query returns a single calendar with _id 7, so the event must be written to
        // calendar 7.
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, RoboCursor().apply { setColumnNames(listOf("_id")); setResults(arrayOf(arrayOf<Any>(7L))) })

        // With addRecipeId set, the screen opens in placement mode and shows a banner naming the
        // recipe.
        compose.runOnUiThread { compose.activity.setContent { MealPlanScreen(rememberNavController(), addRecipeId = "r2") } }
        until { compose.onAllNodesWithText("Add to Meal Plan: Green Salad").fetchSemanticsNodes().size == 1 }
        // Wednesday, in the same slot as the salad in the first test.
        add(2, 2)
        // The event id is only stored after the calendar insert, so this waits for both the row
        // and the event.
        until { plan().singleOrNull()?.calendarEventId != null }

        val item = plan().single()
        assertEquals("r2", item.recipeId)
        val event = resolver.insertStatements.single { it.uri == CalendarContract.Events.CONTENT_URI }.contentValues
        assertEquals("Green Salad", event.getAsString(CalendarContract.Events.TITLE))
        assertEquals(7L, event.getAsLong(CalendarContract.Events.CALENDAR_ID))
        // The start is 18 h (64,800,000 ms) after the planned day's stored date.
        assertEquals(item.date!! + 18 * 3_600_000L, event.getAsLong(CalendarContract.Events.DTSTART))
        // The banner is gone once the recipe has been placed.
        compose.onNodeWithText("Add to Meal Plan: Green Salad").assertDoesNotExist()
    }

    @Test
    fun inTheSharedSpaceTheSecondMemberSeesTheOwnersPlan() = runBlocking {
        val pullit = app as PullitApp
        val member = "member-${UUID.randomUUID()}@example.com"
        // Creates the member's account first; the member signs in again further down.
        pullit.authManager.signUp(member, "secret1")

        // The owner, on a phone of its own, plans a note in a new shared space.
        val auth = SupabaseManager.client.auth
        auth.signUpWith(Email) { email = "owner-${UUID.randomUUID()}@example.com"; password = "secret1" }
        // The owner's id is read from the session that the Supabase sign-up just opened.
        val owner = auth.currentUserOrNull()!!.id
        // ApiClient now calls as the owner, so the group created next belongs to the owner.
        ApiClient.setUserIdProvider { owner }
        val group = GroupManager().apply { createGroup() }.group.value!!
        // The owner's rows go into a database of their own, so the only way they reach this
        // install is through sync.
        val ownersPhone = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        val today = WeeklyGridViewModel.startOfDay(System.currentTimeMillis())
        ownersPhone.mealPlanDao().upsert(
            MealPlanItem("s1", note = "Taco night", date = today, mealType = "dinner", groupId = group.id, createdByUserId = owner).markDirty()
        )
        SyncEngine(ownersPhone, groupIdProvider = { group.id }).pushAll(owner)

        // The member, signed in again on this install (no new sign-in pull: same user), joins by the code.
        pullit.authManager.signIn(member, "secret1")
        // ApiClient now follows the member again, so joinGroup and the sync below run as the
        // member.
        ApiClient.setUserIdProvider { pullit.authManager.currentUserId }
        pullit.groupManager.joinGroup(group.inviteCode!!)
        // The scheduler keeps the wiring of the sandbox's first app (first init wins); this test wires its own.
        AppSyncScheduler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Wired to this install's database, with the group read fresh on each call, so the pull
        // can bring the group's rows in.
        AppSyncScheduler.init(SyncEngine(db, groupIdProvider = { pullit.groupManager.group.value?.id }), pullit.authManager)

        compose.runOnUiThread { compose.activity.setContent { MealPlanScreen(rememberNavController()) } }
        compose.onNodeWithText("Shared").performClick()
        // The owner's note shows in the shared space once the pull has stored it.
        until { compose.onAllNodesWithText("🍽️ Taco night").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Personal").performClick()
        // The note has a groupId, so the personal scope hides it.
        compose.onNodeWithText("🍽️ Taco night").assertDoesNotExist()
    }

    @Test
    fun theWeekHeaderTakesThePlanBackToThisWeek() {
        compose.runOnUiThread { compose.activity.setContent { MealPlanScreen(rememberNavController()) } }
        // Moves the view model to next week through the activity's ViewModelProvider; the header
        // that follows reads "Next Week", which shows this is the instance the screen uses.
        compose.runOnIdle { ViewModelProvider(compose.activity)[WeeklyGridViewModel::class.java].nextWeek() }
        compose.onNodeWithText("Next Week").performClick()
        // Tapping the header brings the plan back to the current week.
        compose.onNodeWithText("This Week").assertExists()
    }
}
