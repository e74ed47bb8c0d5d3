/*
 * Helpers shared by the detail tests in this package. They supply a Context, an in-memory
 * AppDatabase that replaces the app's instance, and a default three-step recipe. They also add
 * polling waits on a ComposeTestRule, write a small PNG into the cache, and provide an
 * ActivityResultRegistryOwner that answers every launch at once with a fixed Uri or true, so
 * screens under test never leave the activity.
 */
package com.example.pullit.detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Ingredient
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.model.Step
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/**
 * This is a getter, so each read asks ApplicationProvider again instead of keeping one test's
 * application.
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

/** A fresh in-memory database in place of the app's file. */
fun freshDatabase(): AppDatabase =
    Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        .also { AppDatabase.setInstanceForTest(it) }

/**
 * The defaults give id r1, title Tomato Egg and three steps numbered from 1 by mapIndexed; for
 * example "Serve" becomes Step(3, "Serve"). Ingredients are fixed at Tomato 2 and Egg 3, and both
 * lists are stored as JSON strings.
 */
fun recipe(id: String = "r1", title: String = "Tomato Egg", vararg steps: String = arrayOf("Beat the egg", "Fry the tomato with the egg", "Serve")) =
    Recipe(
        id = id,
        title = title,
        servings = 2,
        ingredientsJson = Json.encodeToString(listOf(Ingredient("Tomato", "2"), Ingredient("Egg", "3"))),
        stepsJson = Json.encodeToString(steps.mapIndexed { i, s -> Step(i + 1, s) }),
    )

/** Waits for [check], letting the main looper run the screens' coroutines between tries. */
fun ComposeTestRule.waitFor(check: suspend () -> Boolean) = waitUntil(10_000) { waitForIdle(); runBlocking { check() } }

/** Waits until a node with this text shows. */
fun ComposeTestRule.waitForText(text: String) = waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** A small PNG on disk, handed out by the picker stand-in below. */
fun photoUri(name: String): Uri {
    val file = File(context.cacheDir, "$name.png")
    // The image is a 40×30 bitmap filled red and compressed to PNG; PNG is lossless, so the
    // quality of 100 has no effect.
    val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.RED) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // A file Uri is returned, so tests can turn its path back into a File.
    return Uri.fromFile(file)
}

/** Answers the screens' pickers and permission requests at once, as a user picking [uri] would. */
class PickerAnswers(private val uri: Uri) : ActivityResultRegistryOwner {
    /**
     * Holds the simple class name of each contract launched, in launch order.
     */
    val launched = mutableListOf<String>()
    override val activityResultRegistry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            launched += contract::class.java.simpleName
            // A multiple-media pick gets a one-item list and a single pick gets the uri; every
            // other contract, such as a permission request, gets true.
            val result: Any? = when (contract) {
                is ActivityResultContracts.PickMultipleVisualMedia -> listOf(uri)
                is ActivityResultContracts.PickVisualMedia -> uri
                else -> true
            }
            // The result is handed straight back to the registry, so no activity is started.
            dispatchResult(requestCode, result)
        }
    }
}
