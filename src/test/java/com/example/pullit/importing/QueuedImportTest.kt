/*
 * Runs ImportViewModel's photo import against an in-memory Room database installed as
 * AppDatabase's instance, then checks the saved recipe. Before each test, setUp starts
 * BackendStandIn, gives ApiClient a random user id, swaps in a fresh database and empties the
 * PendingImportStore, so nothing queued earlier is picked up. The test hands two PNG photos to the
 * view model and pumps the main looper until generatedRecipe is set. It then reads the row back by
 * id to check its source marker, its ingredients and the image files it kept.
 */
package com.example.pullit.importing

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.share.PendingImportStore
import com.example.pullit.service.ApiClient
import com.example.pullit.stubs.BackendStandIn
import com.example.pullit.viewmodel.ImportViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Photos, and what other apps share, imported through the queue as the app hands it on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QueuedImportTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = PendingImportStore(app)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var db: AppDatabase
    /**
     * A new random id for each test instance, so every test runs as a different user.
     */
    private val user = UUID.randomUUID().toString()

    @Before
    fun setUp() {
        BackendStandIn.ensureStarted()
        ApiClient.setUserIdProvider { user }
        // In memory, so every test starts from empty tables and nothing is left on disk.
        db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        // The test reads its results from db, and here db becomes AppDatabase's shared instance.
        AppDatabase.setInstanceForTest(db)
        // Empties the queue of pending imports, which is kept apart from the database swapped in
        // above.
        runBlocking { store.clear() }
    }

    @After
    fun tearDown() = scope.cancel()

    /**
     * Polls condition and idles the main looper between checks, so coroutines posted to
     * Dispatchers.Main run under Robolectric. The 20 ms sleep gives background work time to
     * finish. After 30 s, check throws an IllegalStateException naming what.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * A 64×64 bitmap in one solid colour, encoded as PNG; PNG is lossless, so the quality of 100
     * does not change the bytes.
     */
    private fun photo(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Decodes a JSON array of strings; the !! makes a null column fail the test at once.
     */
    private fun paths(json: String?) = Json.decodeFromString(ListSerializer(String.serializer()), json!!)

    @Test
    fun twoPhotosBecomeARecipe() {
        val vm = ImportViewModel(app)
        vm.importFromImages(listOf(photo(Color.RED), photo(Color.GREEN)))
        waitFor("the recipe") { vm.generatedRecipe.value != null }
        val recipe = runBlocking { db.recipeDao().getById(vm.generatedRecipe.value!!.id)!! }
        assertEquals("local:image", recipe.sourceUrl)
        assertTrue(recipe.ingredientsJson!!.contains("tomato") && recipe.ingredientsJson!!.contains("lettuce"))
        // The two photos must be kept as files on disk, listed in the same order in both the
        // original-paths and gallery columns, with the first one used as the cover image.
        val kept = paths(recipe.originalImagePathsJson)
        assertEquals(2, kept.size)
        assertEquals(kept, paths(recipe.galleryUrlsJson))
        assertEquals(kept.first(), recipe.imageUrl)
        assertTrue(kept.all { File(it).exists() })
    }
}
