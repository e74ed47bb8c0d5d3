package com.example.pullit.importing

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import com.example.pullit.mainActivityRule
import com.example.pullit.MainActivity
import com.example.pullit.PullitApp
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.SupabaseRecipe
import com.example.pullit.data.sync.toSupabase
import com.example.pullit.service.ApiClient
import com.example.pullit.service.ImportDispatcher
import com.example.pullit.service.PublicImportDispatcher
import com.example.pullit.service.SharedCookbookService
import com.example.pullit.freshProcess
import com.example.pullit.startSignedIn
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.share.ShareReceiverActivity
import com.example.pullit.util.RecipeLinkBuilder
import com.example.pullit.waitForText
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.function.BiConsumer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** What other apps share into Pullit, and the links it opens, from the app's start on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class LinksAndShareTest {
    companion object {
        /** A fresh process: the sync that an import or a join awaits is this class's first application's. */
        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            StandIns.ensureStarted()
            freshProcess()
        }
    }

    val rule = mainActivityRule()

    /** What an earlier test handed on is not replayed to this one. */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            ImportDispatcher.clearReplay()
            PublicImportDispatcher.clearReplay()
            PublicImportDispatcher.clearCookbookReplay()
        }
    }).around(rule)
    private val S = EnglishStrings
    private val app get() = rule.activity.application as PullitApp
    private val recipes get() = runBlocking { AppDatabase.getInstance(app).recipeDao().getAllList() }
    private val known = mutableSetOf<String>()

    /** Writes rows into the Supabase stand-in's table, as another account's app pushed them. */
    @Suppress("UNCHECKED_CAST")
    private val rows get() = System.getProperties()["pullit.supabase.stand-in.rows"] as BiConsumer<String, String>

    /** Waits for a recipe saved since the last call (the database outlives the tests of one sandbox). */
    private fun newRecipe(source: String?): Recipe =
        await { recipes.firstOrNull { it.id !in known && it.sourceUrl == source } }.also { known += recipes.map { r -> r.id } }

    @Before
    fun signIn() {
        rule.startSignedIn()
        known += recipes.map { it.id }
    }

    /** Waits for [value] to give non-null; reading the semantics runs what the main thread has queued. */
    private fun <T : Any> await(value: () -> T?): T {
        var found: T? = null
        rule.waitUntil(30_000) { rule.onAllNodes(isRoot()).fetchSemanticsNodes(); found = value(); found != null }
        return found!!
    }

    /**
     * Hands [intent] to the running MainActivity, as Android does with a link opened in the app. The
     * activity keeps it as its intent; the one it was started with is put back after, since the rule's
     * ActivityScenario knows its activity by that intent (and would wait for ever to close it).
     */
    private fun open(intent: Intent) = rule.runOnUiThread {
        val started = rule.activity.intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, intent)
        rule.activity.intent = started
    }

    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    /** Shares [intent] with ShareReceiverActivity and opens MainActivity with what it hands on. */
    private fun share(intent: Intent) {
        Robolectric.buildActivity(ShareReceiverActivity::class.java, intent).setup()
        open(await { shadowOf(app).nextStartedActivity?.takeIf { it.hasExtra(ShareReceiverActivity.EXTRA_PENDING_IMPORT_ID) } })
    }

    @Test
    fun sharedTextAndImageAreQueuedAndImported() {
        share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Pancakes\n- flour\n- milk\n1. Mix\n2. Fry"))
        assertEquals("Pancakes", newRecipe("local:text").title)

        val photo = Uri.parse("content://gallery/photo/1")
        val red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val png = ByteArrayOutputStream().also { red.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStream(photo, ByteArrayInputStream(png))
        share(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo))
        assertTrue(newRecipe("local:image").ingredientsJson!!.contains("tomato"))
        assertTrue(runBlocking { app.pendingImportStore.list() }.isEmpty())
    }

    /** Another account's "Share Link": the recipe as their app pushed it, fetched through PublicRecipeService, saved and opened. */
    @Test
    fun aRecipeLinkSharedByAnotherAccountIsSavedAndOpened() {
        val id = UUID.randomUUID().toString()
        val theirs = Recipe(id, "Plum crumble", desc = "Plums under a crisp oat crumble.",
            ingredientsJson = """[{"name":"plums","amount":"6"}]""", stepsJson = """[{"order":1,"instruction":"Bake for 30 minutes."}]""")
        rows.accept("recipes", Json.encodeToString(ListSerializer(SupabaseRecipe.serializer()), listOf(theirs.toSupabase(UUID.randomUUID().toString()))))
        open(view(RecipeLinkBuilder.detailUrl(id)!!))
        rule.waitForText("Plums under a crisp oat crumble.")
        val recipe = newRecipe(source = null)
        assertEquals("Plum crumble", recipe.title)
        assertTrue(recipe.ingredientsJson!!.contains("plums") && recipe.stepsJson!!.contains("Bake for 30 minutes."))
    }

    @Test
    fun aPublicCookbookLinkIsImportedAndOpened() {
        open(view("${System.getProperty(RecipeLinkBuilder.WEB_URL_PROPERTY)}/cookbooks/warming-soups"))
        // The link waits in the import sheet, previewed, for the import to be confirmed.
        rule.onNodeWithContentDescription(S.importRecipe).performClick()
        rule.waitForText("Sweet corn soup")
        rule.onNode(hasText(S.importRecipe) and hasClickAction()).performClick()
        rule.waitForText(S.addRecipesFromCollection)
        rule.waitForText("Warming Soups")
    }

    @Test
    fun anInviteLinkJoinsTheSharedCookbookAndOpensIt() {
        val owner = UUID.randomUUID().toString()
        val auth = app.authManager
        // The owner's cookbook as their app pushed it to Supabase.
        rows.accept("cookbooks",
            """[{"id":"dinners-$owner","user_id":"$owner","title":"Family Dinners","created_at":"2026-01-05T10:00:00.000Z"}]""")
        ApiClient.setUserIdProvider { owner }
        val code = try {
            runBlocking { SharedCookbookService.createShare("dinners-$owner").inviteCode }
        } finally {
            ApiClient.setUserIdProvider { auth.currentUserId }
        }
        open(view("pullitrecipes://shared-cookbook?code=$code"))
        rule.waitForText("Family Dinners")
        rule.waitForText(S.addRecipesFromCollection)

        // A code that no cookbook has: the failed join is told.
        open(view("pullitrecipes://shared-cookbook?code=CB-ZZZ9"))
        rule.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            ShadowToast.getTextOfLatestToast() == SharedCookbookService.joinFailedMessage(false)
        }
    }

    @Test
    fun aLinkTheAppSendsOutItselfIsNotCapturedAgain() {
        val link = RecipeLinkBuilder.detailUrl("pub-tomato-egg")!!
        runBlocking { AppDatabase.getInstance(app).recipeDao().upsert(Recipe("own-link", "Linked Soup", sourceUrl = link, needsSync = true)) }
        rule.waitForText("Linked Soup")
        rule.onNodeWithText("Linked Soup").performClick()
        rule.waitForText("Start Cooking")
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(S.recipeMenu.openSource).performClick()
        // The chooser's link comes back to the app, which leaves it unhandled (a handled link's data is cleared).
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        open(sent)
        assertEquals(link, sent.dataString)
    }
}
