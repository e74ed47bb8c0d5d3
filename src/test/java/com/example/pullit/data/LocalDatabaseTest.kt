/*
 * Exercises the app's real database file through AppDatabase.getInstance: its version, a migration
 * from version 6, and the store, observe, dirty-tracking and delete calls of each DAO. reopen
 * closes and clears the process-wide instance by reflection and deletes the file. Every test
 * therefore opens its own fresh database, optionally after prepare has written an older one in its
 * place. DAO tests collect a Room flow with watch, then after each write await the exact list of
 * keys the flow should emit, so a query that fails to re-emit or orders rows differently times
 * out. Each test cancels its collectors at the end so that runBlocking can return.
 */
package com.example.pullit.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.CookingLog
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The local database as the app opens it: AppDatabase.getInstance on pullit_recipes.db. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase

    /** getInstance keeps one database per process; each test starts it again on its own file. */
    private fun reopen(prepare: () -> Unit = {}): AppDatabase {
        // INSTANCE is reached by reflection; closing the old instance and nulling the field makes
        // the next getInstance build a new database instead of returning the last test's.
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
        context.deleteDatabase(NAME)
        // Runs after the file is deleted and before getInstance, so a file written here is the one
        // Room opens and upgrades.
        prepare()
        return AppDatabase.getInstance(context).also { db = it }
    }

    /** Collects a flow's emissions so a test can wait for the one that follows a write. */
    private fun <T> CoroutineScope.watch(flow: Flow<List<T>>, key: (T) -> Any?): ReceiveChannel<List<Any?>> =
        flow.map { rows -> rows.map(key) }.produceIn(this)

    /** Waits for the emission that shows [expected]; a flow that never re-emits fails here. */
    private suspend fun <T> ReceiveChannel<T>.await(expected: T) = withTimeout(10_000) { while (receive() != expected) Unit }

    @Test
    fun getInstanceCreatesVersion7Once() {
        reopen()
        // A second call returns the very same object, not a second open database.
        assertSame(db, AppDatabase.getInstance(context))
        assertEquals(7, db.openHelper.readableDatabase.version)
    }

    @Test
    fun aVersion6DatabaseMigratesTo7KeepingItsRows() = runBlocking {
        reopen {
            // Creates the directory the path points into, since this file is written before Room
            // has ever opened one there.
            val file = context.getDatabasePath(NAME).apply { parentFile!!.mkdirs() }
            SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
                V6_TABLES.forEach(old::execSQL)
                old.execSQL("INSERT INTO recipes (id, title, servings, createdAt, addedAt, favorited, needsSync, updatedAt) VALUES ('r1', 'Soup', 3, 1, 2, 1, 0, 5)")
                old.execSQL("INSERT INTO meal_plan_items (id, recipeId, servings, addedAt, needsSync, updatedAt, date, mealType) VALUES ('m1', 'r1', 4, 10, 1, 11, 86400000, 'dinner')")
                // Sets SQLite's user_version, which Room reads as the schema version; 6 is what
                // makes getInstance run the upgrade to 7.
                old.version = 6
            }
        }
        val recipe = db.recipeDao().getById("r1")!!
        // servings 3 and favorited 1 come back as 3 and true, so the migration kept the row's
        // values.
        assertEquals(listOf("Soup", 3, true), listOf(recipe.title, recipe.servings, recipe.favorited))
        assertEquals(
            listOf(MealPlanItem("m1", "r1", null, 4, 10, 86400000, "dinner", needsSync = true, updatedAt = 11)),
            db.mealPlanDao().getAllList(),
        )
        assertEquals(7, db.openHelper.readableDatabase.version)
    }

    @Test
    fun recipesAreStoredObservedAndCleaned() = runBlocking {
        val dao = reopen().recipeDao()
        val all = watch(dao.getAll()) { it.id }
        // The first emission is the empty table; awaiting it ensures the collector is running
        // before any write.
        all.await(emptyList<Any>())
        dao.upsertAll(listOf(Recipe("a", "A", addedAt = 1, needsSync = true), Recipe("b", "B", addedAt = 2, favorited = true)))
        // b comes first: its addedAt of 2 is above the 1 of a, and that is the order getAll
        // returns.
        all.await(listOf("b", "a"))
        // Only a was written with needsSync, so only a is dirty until markClean clears it.
        assertEquals(listOf("a"), dao.getDirty().map { it.id })
        dao.markClean(listOf("a"))
        assertEquals(emptyList<Recipe>(), dao.getDirty())
        // Every constructor argument is set, so the round trip through getById checks that each
        // column is written and read back.
        val full = Recipe("c", "C", "img", "vid", "d", "10", "300", 4, "{}", "[]", "[]", "src", "t", "{}", 7, 8, true,
            "[]", "cover", "[]", "orig", "o.jpg", "[]", "g", "u", "f", true, 9)
        dao.upsert(full)
        assertEquals(full, dao.getById("c"))
        // Only b and c have favorited set, so the favourites list must hold exactly those two, in
        // this order.
        watch(dao.getFavorites()) { it.id }.await(listOf("c", "b"))
        dao.delete(full)
        dao.deleteByIds(listOf("a"))
        // Deleting c by entity and a by id leaves only b.
        assertEquals(1, dao.count())
        // watch started collectors in this scope that never finish on their own; runBlocking waits
        // for its children, so they are cancelled for the test to return.
        coroutineContext.cancelChildren()
    }

    @Test
    fun cookbooksAreStoredObservedAndCleaned() = runBlocking {
        val dao = reopen().cookbookDao()
        val all = watch(dao.getAll()) { it.title }
        all.await(emptyList<Any>())
        dao.upsertAll(listOf(Cookbook("x", "X", sortOrder = 2, needsSync = true), Cookbook("y", "Y", "[\"a\"]", "[\"t\"]", "u", 1)))
        all.await(listOf("Y", "X"))
        assertEquals(Cookbook("y", "Y", "[\"a\"]", "[\"t\"]", "u", 1), dao.getById("y"))
        // y was stored clean; upserting a changed copy with needsSync replaces the row, renames it
        // in the flow and makes both rows dirty.
        dao.upsert(dao.getById("y")!!.copy(title = "Y2", needsSync = true))
        all.await(listOf("Y2", "X"))
        assertEquals(setOf("x", "y"), dao.getDirty().map { it.id }.toSet())
        dao.markClean(listOf("x", "y"))
        assertTrue(dao.getDirty().isEmpty())
        dao.deleteById("x")
        dao.deleteByIds(listOf("y"))
        assertNull(dao.getById("y"))
        assertTrue(dao.getAllList().isEmpty())
        coroutineContext.cancelChildren()
    }

    @Test
    fun mealPlanItemsAreStoredObservedAndCleaned() = runBlocking {
        val dao = reopen().mealPlanDao()
        val all = watch(dao.getAll()) { it.id }
        all.await(emptyList<Any>())
        val item = MealPlanItem("1", "r1", null, 2, 5, 100, "lunch", "ev", "g", "u", true, 6)
        // Item 2 relies on the defaults for everything but note and addedAt; its note stores
        // non-ASCII text.
        dao.upsertAll(listOf(item, MealPlanItem("2", note = "🍎 fruit", addedAt = 1)))
        all.await(listOf("2", "1"))
        // Only item 1 refers to r1, and no row refers to r2.
        assertTrue(dao.existsByRecipeId("r1"))
        assertFalse(dao.existsByRecipeId("r2"))
        assertEquals(listOf(item), dao.getDirty())
        dao.markClean(listOf("1"))
        assertTrue(dao.getDirty().isEmpty())
        // Deleting by entity must re-emit, leaving just 2; the later upsert, deleteByIds and
        // deleteAll are checked together by the empty list at the end.
        dao.delete(item)
        all.await(listOf("2"))
        dao.upsert(item)
        dao.deleteByIds(listOf("1"))
        dao.deleteAll()
        assertTrue(dao.getAllList().isEmpty())
        coroutineContext.cancelChildren()
    }

    @Test
    fun groceryItemsAreStoredObservedAndCleaned() = runBlocking {
        val dao = reopen().groceryDao()
        val all = watch(dao.getAll()) { it.name }
        all.await(emptyList<Any>())
        val milk = GroceryItem("1", "Milk", "1 l", false, "Dairy", "[\"r\"]", "g", "u", true, 3)
        dao.upsertAll(listOf(milk, GroceryItem("2", "Salt", checked = true)))
        all.await(listOf("Milk", "Salt"))
        assertEquals(listOf(milk), dao.getDirty())
        dao.markClean(listOf("1"))
        assertTrue(dao.getDirty().isEmpty())
        // deleteChecked removes Salt, the only checked item, and the flow drops it.
        dao.deleteChecked()
        all.await(listOf("Milk"))
        // The id is the same, so the upsert replaces Milk rather than adding a row, as the
        // single-item list shows.
        dao.upsert(milk.copy(checked = true))
        assertEquals(listOf(milk.copy(checked = true)), dao.getAllList())
        dao.deleteByIds(listOf("1"))
        dao.upsert(milk)
        dao.deleteAll()
        assertTrue(dao.getAllList().isEmpty())
        coroutineContext.cancelChildren()
    }

    @Test
    fun cookingLogsAreStoredObservedAndCleaned() = runBlocking {
        val dao = reopen().cookingLogDao()
        // getForRecipe returns only the logs of r, so log 3, written for another recipe, never
        // appears.
        val logs = watch(dao.getForRecipe("r")) { it.id }
        logs.await(emptyList<Any>())
        val log = CookingLog("1", "u", "r", "good", "less salt", "great", 30, 2, 100, "[]", "[]", true, 4)
        dao.upsertAll(listOf(log, CookingLog("2", recipeId = "r", cookedAt = 200), CookingLog("3", recipeId = "other")))
        // Log 2, cooked at 200, must be listed before log 1.
        logs.await(listOf("2", "1"))
        assertEquals(listOf(log), dao.getDirty())
        dao.markClean(listOf("1"))
        assertTrue(dao.getDirty().isEmpty())
        dao.deleteById("2")
        logs.await(listOf("1"))
        coroutineContext.cancelChildren()
    }

    private companion object {
        /**
         * The file that getInstance opens, and that reopen deletes before each test.
         */
        const val NAME = "pullit_recipes.db"

        /** The tables as version 6 left them: meal_plan_items without note, its later columns appended. */
        val V6_TABLES = listOf(
            "CREATE TABLE recipes (id TEXT NOT NULL, title TEXT NOT NULL, imageUrl TEXT, videoUrl TEXT, desc TEXT, cookTime TEXT, calories TEXT, servings INTEGER NOT NULL, nutritionJson TEXT, ingredientsJson TEXT, stepsJson TEXT, sourceUrl TEXT, transcription TEXT, labelsJson TEXT, createdAt INTEGER NOT NULL, addedAt INTEGER NOT NULL, favorited INTEGER NOT NULL, cookbookIdsJson TEXT, coverImagePath TEXT, galleryUrlsJson TEXT, needsSync INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL DEFAULT 0, originalText TEXT, originalImagePath TEXT, originalImagePathsJson TEXT, groupId TEXT, ownerUserId TEXT, forkedFromRecipeId TEXT, PRIMARY KEY(id))",
            "CREATE TABLE cookbooks (id TEXT NOT NULL, title TEXT NOT NULL, recipeIdsJson TEXT, tagsJson TEXT, sortOrder INTEGER NOT NULL DEFAULT 0, needsSync INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL DEFAULT 0, ownerUserId TEXT, PRIMARY KEY(id))",
            "CREATE TABLE meal_plan_items (id TEXT NOT NULL, recipeId TEXT, servings INTEGER NOT NULL, addedAt INTEGER NOT NULL, needsSync INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL DEFAULT 0, date INTEGER, mealType TEXT, calendarEventId TEXT, groupId TEXT, createdByUserId TEXT, PRIMARY KEY(id))",
            "CREATE TABLE grocery_items (id TEXT NOT NULL, name TEXT NOT NULL, amount TEXT NOT NULL, checked INTEGER NOT NULL, category TEXT, fromRecipesJson TEXT, needsSync INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL DEFAULT 0, groupId TEXT, createdByUserId TEXT, PRIMARY KEY(id))",
            "CREATE TABLE cooking_logs (id TEXT NOT NULL PRIMARY KEY, userId TEXT, recipeId TEXT NOT NULL, note TEXT, nextReminder TEXT, ratingRaw TEXT, actualMinutes INTEGER, actualServings INTEGER, cookedAt INTEGER NOT NULL, photoPathsJson TEXT, localPhotosJson TEXT, needsSync INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL DEFAULT 0)",
        )
    }
}
