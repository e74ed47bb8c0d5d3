/*
 * Exercises RecipeListViewModel against a real Room database, which RecipeFixtures rebuilds before
 * each test with four fixed recipes. Each step changes one of the view model's inputs and then
 * blocks in await. await idles the Robolectric main looper until a StateFlow reaches the expected
 * value or ten seconds pass. titles wraps this for the filtered list and compares the whole
 * ordered list of titles. The file test writes through ExportFileWriter into a content Uri backed
 * by a byte stream, then feeds the same bytes back to importRecipesFromUri, checking the toast
 * after each step.
 */
package com.example.pullit.recipes

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.RecipeLabels
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.more.ExportFileWriter
import com.example.pullit.ui.more.importRecipesFromUri
import com.example.pullit.viewmodel.CalorieFilter
import com.example.pullit.viewmodel.CookTimeFilter
import com.example.pullit.viewmodel.RecipeListViewModel
import com.example.pullit.viewmodel.SortOrder
import com.example.pullit.viewmodel.createCookbook
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The library's view model over the real database: search, filters, sort, deletes, cookbooks, files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecipeLibraryTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase

    @Before
    fun freshDatabase() {
        // Closing and deleting the database before each test keeps one test's rows out of the
        // next.
        db = RecipeFixtures.freshDatabase(app)
    }

    /**
     * The assertion repeats await's own check; if the list never matches, await fails after ten
     * seconds with the last list in its message.
     */
    private fun titles(vm: RecipeListViewModel, expected: List<String>) =
        assertEquals(expected, await(vm.filteredRecipes) { list -> list.map { it.title } == expected }.map { it.title })

    @Test
    fun searchFiltersSortAndFavouritesChangeTheList() {
        runBlocking { db.recipeDao().upsertAll(RecipeFixtures.library()) }
        val vm = RecipeListViewModel(app)
        // The default order is newest addedAt first: a=4, b=3, c=2, d=1.
        titles(vm, listOf("Tomato Egg", "Beef Stew", "Pancakes", "Green Salad"))

        vm.setSearchQuery("stew"); titles(vm, listOf("Beef Stew"))
        // Search ignores case: EGG matches the title Tomato Egg and the egg ingredient of
        // Pancakes.
        vm.setSearchQuery("EGG"); titles(vm, listOf("Tomato Egg", "Pancakes"))  // title, then ingredient
        vm.setSearchQuery("")

        // Green Salad's 15 min counts as under 15, alongside the 10 min of Tomato Egg.
        vm.setCookTimeFilter(CookTimeFilter.UNDER_15); titles(vm, listOf("Tomato Egg", "Green Salad"))
        vm.setCookTimeFilter(CookTimeFilter.OVER_1H); titles(vm, listOf("Beef Stew"))
        vm.setCookTimeFilter(CookTimeFilter.ANY)
        // 250 and 120 kcal stay; Pancakes' unitless 450 and the stew's 900 drop out.
        vm.setCalorieFilter(CalorieFilter.UNDER_300); titles(vm, listOf("Tomato Egg", "Green Salad"))
        vm.setCalorieFilter(CalorieFilter.OVER_800); titles(vm, listOf("Beef Stew"))
        vm.setCalorieFilter(CalorieFilter.ANY)
        // Only recipes a and b carry tags in their labels.
        assertEquals(listOf("quick", "winter"), await(vm.availableTags) { it.size == 2 })
        vm.toggleTag("quick"); titles(vm, listOf("Tomato Egg"))
        vm.toggleTag("quick")
        // Hiding shared recipes drops Pancakes, whose ownerUserId is another user's.
        vm.setHideShared(true); titles(vm, listOf("Tomato Egg", "Beef Stew", "Green Salad"))
        // Hiding official recipes drops Green Salad, whose labels carry an official recipe id.
        vm.setHideOfficial(true); titles(vm, listOf("Tomato Egg", "Beef Stew"))
        assertTrue(await(vm.hasActiveFilters) { it })
        vm.clearFilters()
        assertFalse(await(vm.hasActiveFilters) { !it })

        vm.setSortOrder(SortOrder.NAME); titles(vm, listOf("Beef Stew", "Green Salad", "Pancakes", "Tomato Egg"))
        // OLDEST sorts by ascending addedAt: d=1, c=2, b=3, a=4.
        vm.setSortOrder(SortOrder.OLDEST); titles(vm, listOf("Green Salad", "Pancakes", "Beef Stew", "Tomato Egg"))

        // The favourite is toggled on the row object taken from the current list.
        vm.toggleFavorite(vm.filteredRecipes.value.first { it.title == "Pancakes" })
        vm.setFavoritesOnly(true); titles(vm, listOf("Pancakes"))
    }

    @Test
    fun deleteIsUndoneAndTheCustomOrderSurvivesANewViewModel() {
        runBlocking { db.recipeDao().upsertAll(RecipeFixtures.library()) }
        val vm = RecipeListViewModel(app)
        titles(vm, listOf("Tomato Egg", "Beef Stew", "Pancakes", "Green Salad"))
        // Deleting a and b leaves c and d; the removed rows are kept in undoRecipes until the
        // undo.
        vm.deleteRecipes(setOf("a", "b"))
        titles(vm, listOf("Pancakes", "Green Salad"))
        assertEquals(2, await(vm.undoRecipes) { it.isNotEmpty() }.size)
        vm.undoDeleteRecipes()
        titles(vm, listOf("Tomato Egg", "Beef Stew", "Pancakes", "Green Salad"))

        vm.setSortOrder(SortOrder.CUSTOM)
        // The ids are given in display order: c, a, d, b.
        vm.saveCustomOrder(listOf("c", "a", "d", "b"))
        titles(vm, listOf("Pancakes", "Tomato Egg", "Green Salad", "Beef Stew"))
        // A new view model shows the same order, so the custom order is stored beyond the first
        // instance.
        val again = RecipeListViewModel(app).apply { setSortOrder(SortOrder.CUSTOM) }
        titles(again, listOf("Pancakes", "Tomato Egg", "Green Salad", "Beef Stew"))
    }

    @Test
    fun aCookbookIsCreatedFilledEmptiedAndItsDeleteUndone() {
        runBlocking { db.recipeDao().upsertAll(RecipeFixtures.library()) }
        val vm = RecipeListViewModel(app)
        runBlocking { vm.createCookbook("Weeknights") }
        val cookbook = await(vm.cookbooks) { it.size == 1 }.single()
        runBlocking { vm.addRecipesToCookbook(cookbook.id, listOf("a", "c")) }
        // Waits for the emission that has the recipe ids, since the previous one may still hold
        // the empty cookbook.
        val filled = await(vm.cookbooks) { it.single().recipeIdsJson != null }.single()
        val all = await(vm.recipes) { it.size == 4 }
        // cookbookRecipes maps the stored ids onto the full recipe list, giving a, then c.
        assertEquals(listOf("Tomato Egg", "Pancakes"), vm.cookbookRecipes(filled, all).map { it.title })
        assertTrue(filled.needsSync)

        runBlocking { vm.removeRecipeFromCookbook(cookbook.id, "a") }
        // The quotes make the check match the id a as a whole JSON string, not as a letter inside
        // another value.
        assertEquals(listOf("Pancakes"), vm.cookbookRecipes(await(vm.cookbooks) { "\"a\"" !in it.single().recipeIdsJson!! }.single(), all).map { it.title })

        vm.deleteCookbook(filled)
        await(vm.cookbooks) { it.isEmpty() }
        // The deleted cookbook is kept in undoCookbook, and undoDeleteCookbook puts the same title
        // back.
        assertEquals("Weeknights", await(vm.undoCookbook) { it != null }!!.title)
        vm.undoDeleteCookbook()
        assertEquals(listOf("Weeknights"), await(vm.cookbooks) { it.size == 1 }.map { it.title })
    }

    @Test
    fun anExportedFileImportedIntoAFreshInstallGivesBackTheRecipes() {
        runBlocking { db.recipeDao().upsertAll(RecipeFixtures.library()) }
        val vm = RecipeListViewModel(app)
        // The document picker's file, as the content resolver serves it.
        val file = Uri.parse("content://documents/export.pullitrecipe.zip")
        // Writes to this Uri through Robolectric's content resolver go into the byte stream, which
        // later serves as the import's input.
        val written = ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(file, it) }
        // The writer is built with the exported data and the current four-recipe list, then
        // invoked immediately.
        ExportFileWriter(app, EnglishStrings, file, runBlocking { vm.exportAllRecipes() }, mutableStateOf(await(vm.recipes) { it.size == 4 }))()
        assertEquals("Exported 4 recipes", ShadowToast.getTextOfLatestToast())

        // An empty keep-list removes every row, as the following wait for an empty list confirms.
        runBlocking { db.recipeDao().deleteNotIn(emptyList()) }
        await(vm.recipes) { it.isEmpty() }
        // With the export now empty, the recipes can come back only from the file.
        assertEquals(0, runBlocking { vm.exportAllRecipes() }.size)
        shadowOf(app.contentResolver).registerInputStream(file, ByteArrayInputStream(written.toByteArray()))
        runBlocking { importRecipesFromUri(app, file, vm, EnglishStrings) }
        assertEquals("Imported 4 recipes", ShadowToast.getTextOfLatestToast())
        val back = await(vm.recipes) { it.size == 4 }.sortedBy { it.title }
        assertEquals(listOf("Beef Stew", "Green Salad", "Pancakes", "Tomato Egg"), back.map { it.title })
        // Ingredients survive the round trip inside ingredientsJson.
        assertTrue(back.first { it.title == "Tomato Egg" }.ingredientsJson!!.contains("tomato"))
        assertTrue(back.all { it.needsSync })

        val broken = Uri.parse("content://documents/notes.txt")
        // Plain text that is not an export file: the import ends with the importFailed toast
        // rather than throwing.
        shadowOf(app.contentResolver).registerInputStream(broken, ByteArrayInputStream("not a recipe file".toByteArray()))
        runBlocking { importRecipesFromUri(app, broken, vm, EnglishStrings) }
        assertEquals(EnglishStrings.importErrors.importFailed, ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /** Runs the main looper until [flow] holds a value that [ok] accepts. */
        fun <T> await(flow: StateFlow<T>, ok: (T) -> Boolean): T {
            // Polls instead of collecting: idle() runs every due main-looper task, so view model
            // work posted there advances between checks, and the 10 ms sleep gives background
            // threads time. check throws with the last value once the deadline passes.
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                val value = flow.value
                if (ok(value)) return value
                check(System.currentTimeMillis() < end) { "timed out at $value" }
                Thread.sleep(10)
            }
        }
    }
}

/** Four recipes: quick, slow, someone else's shared one, and an official one. */
object RecipeFixtures {
    fun freshDatabase(app: Application): AppDatabase {
        // Reflection clears the private static INSTANCE, so getInstance opens a new database
        // instead of returning the closed one. The field name must match AppDatabase's.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        // Context.deleteDatabase removes the database file and its journal, so the new instance
        // starts empty.
        app.deleteDatabase("pullit_recipes.db")
        return AppDatabase.getInstance(app)
    }

    /**
     * createdAt and addedAt share one value, and each ingredient gets the amount "1".
     */
    private fun recipe(id: String, title: String, cookTime: String, calories: String, ingredients: List<String>, labels: String?, addedAt: Long, owner: String? = null) =
        Recipe(
            id = id, title = title, cookTime = cookTime, calories = calories,
            ingredientsJson = Json.encodeToString(ingredients.map { Ingredient(it, "1") }),
            labelsJson = labels, createdAt = addedAt, addedAt = addedAt, ownerUserId = owner,
        )

    /**
     * addedAt runs from 4 down to 1, so a is the newest. Pancakes' calories have no kcal suffix,
     * and only Green Salad's labels hold an official id.
     */
    fun library() = listOf(
        recipe("a", "Tomato Egg", "10 min", "250 kcal", listOf("tomato", "egg"), Json.encodeToString(RecipeLabels(tags = listOf("quick"))), 4),
        recipe("b", "Beef Stew", "2 hours", "900 kcal", listOf("beef", "carrot"), Json.encodeToString(RecipeLabels(tags = listOf("winter"))), 3),
        recipe("c", "Pancakes", "30 min", "450", listOf("flour", "egg"), null, 2, owner = "someone-else"),
        recipe("d", "Green Salad", "15 min", "120 kcal", listOf("lettuce"), """{"pullitOfficialRecipeId":"o1"}""", 1),
    )
}
