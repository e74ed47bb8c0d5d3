/*
 * Renders RecipeDetailScreen alone in a ComponentActivity, over a fresh in-memory database that
 * holds recipe r1. Each navigation callback records a string in events, and the screen's effects
 * are checked in the database and in started intents. One test favourites, plans, files and
 * deletes the recipe. One shares it as text, as a link and as a PNG poster whose QR code is
 * decoded. One opens the source and then regenerates the recipe from its stored original text.
 */
package com.example.pullit.detail

import android.content.Intent
import android.graphics.BitmapFactory
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.service.ApiClient
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.recipes.RecipeDetailScreen
import com.example.pullit.util.RecipeLinkBuilder
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w320dp-h1600dp")
class RecipeDetailTest {
    private val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * componentActivityDeclared is the outer rule, so it applies before the compose rule launches
     * ComponentActivity.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    private val s = EnglishStrings
    private lateinit var db: AppDatabase
    /**
     * Callbacks append here in call order, so assertions can compare whole lists.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // Share links are built from this host; the cooking mode test shows detailUrl returns null
        // when the property is unset.
        System.setProperty(RecipeLinkBuilder.WEB_URL_PROPERTY, "https://links.pullit.test")
        // freshDatabase also installs itself as AppDatabase's instance, so the screen reads this
        // database.
        db = freshDatabase()
        runBlocking { db.recipeDao().upsert(recipe()) }
    }

    /**
     * The answers object is provided as the activity result registry owner, so the screen's
     * pickers and permission requests are answered by PickerAnswers.
     */
    private fun show(answers: PickerAnswers = PickerAnswers(photoUri("log"))) = rule.setContent {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides answers) {
            RecipeDetailScreen(
                recipeId = "r1",
                onBack = { events += "back" },
                onEdit = { events += "edit" },
                onReEdit = {},
                onModify = {},
                onPublishToCommunity = { _, _, _ -> },
                onSourceClick = { events += "source:$it" },
                onOpenModifiedParent = {},
                onStartCooking = { events += "cook:$it" },
                onAddToMealPlan = { events += "plan:$it" },
            )
        }
    }

    private fun sharedIntent(): Intent {
        // Sharing starts a chooser, and the shared intent is its EXTRA_INTENT. nextStartedActivity
        // consumes the entry, so each call matches one share.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    }

    @Test
    fun recipeIsShownFavouritedPlannedFiledAndDeleted() {
        // The plan entry and the cookbook exist before the screen shows, so the plan button starts
        // in its added state and the cookbook can be picked.
        runBlocking {
            db.mealPlanDao().upsert(MealPlanItem(id = "m1", recipeId = "r1"))
            db.cookbookDao().upsert(Cookbook(id = "c1", title = "Weeknight"))
        }
        show()
        rule.waitForText("Tomato Egg")
        rule.onNodeWithText("Fry the tomato with the egg").assertExists()
        rule.onNodeWithText("Tomato").assertExists()

        rule.onNodeWithContentDescription(s.favorites).performClick()
        // Favouriting is written to the database and marks the recipe for sync.
        rule.waitFor { db.recipeDao().getById("r1")!!.let { it.favorited && it.needsSync } }

        // The recipe is already planned, so the button says so; it still hands the recipe to the plan.
        rule.waitForText(s.added)
        rule.onNodeWithText(s.added).performClick()
        rule.onNodeWithText(s.startCooking).performClick()
        // Only the plan and cook callbacks have fired so far, in click order.
        assertEquals(listOf("plan:r1", "cook:r1"), events)

        rule.onNodeWithText(s.addToCookbookBtn).performClick()
        rule.waitForText("Weeknight")
        rule.onNodeWithText("Weeknight").performClick()
        // Filing puts the recipe id into the cookbook's JSON id list and marks the cookbook for
        // sync.
        rule.waitFor { db.cookbookDao().getById("c1")!!.let { it.needsSync && it.recipeIdsJson == "[\"r1\"]" } }

        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(s.delete).performClick()
        // The first delete opens a confirmation, and the second delete, in the dialog, removes the
        // recipe.
        rule.onNodeWithText(s.deleteRecipe).assertExists()
        rule.onNodeWithText(s.delete).performClick()
        rule.waitFor { db.recipeDao().getById("r1") == null }
        runBlocking {
            // Deleting the recipe also removes it from the cookbook and drops its meal plan entry.
            assertEquals("[]", db.cookbookDao().getById("c1")!!.recipeIdsJson)
            assertTrue(db.mealPlanDao().getAllList().isEmpty())
        }
        // After deleting, the screen leaves through onBack.
        rule.waitFor { "back" in events }
    }

    @Test
    fun sharedAsTextLinkAndPoster() {
        show()
        rule.waitForText("Tomato Egg")
        val link = "https://links.pullit.test/recipes/r1"

        rule.onNodeWithContentDescription("Share").performClick()
        rule.onNodeWithText(s.shareAsText).performClick()
        val text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT)!!
        // The text share starts with the title, lists ingredients as bullet "name amount" lines
        // and steps as numbered lines, and ends with the link. The whole text is the failure
        // message.
        assertTrue(text, text.startsWith("Tomato Egg") && "• Egg 3" in text && "2. Fry the tomato with the egg" in text && text.endsWith(link))

        rule.onNodeWithContentDescription("Share").performClick()
        rule.onNodeWithText(s.recipeMenu.shareLink).performClick()
        // A link share is only the title and the link on two lines.
        assertEquals("Tomato Egg\n$link", sharedIntent().getStringExtra(Intent.EXTRA_TEXT))

        rule.onNodeWithContentDescription("Share").performClick()
        rule.onNodeWithText(s.recipeMenu.shareImage).performClick()
        val poster = File(rule.activity.cacheDir, "share_recipe.png")
        // peekNextStartedActivity does not consume the chooser, so this waits for the poster share
        // to start and sharedIntent can still read it.
        rule.waitUntil(20_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        assertEquals("image/png", sharedIntent().type)
        val bytes = poster.readBytes()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The poster is 1080 pixels wide.
        assertEquals(1080, bitmap.width)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing reads the QR code from the poster's pixels, and it must encode the same recipe
        // link.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(link, qr.text)
    }

    @Test
    fun sourceOpensAndTheRecipeIsRegeneratedFromItsOriginalText() {
        // StandIns is started and a user id is provided before anything goes through ApiClient.
        StandIns.ensureStarted()
        ApiClient.setUserIdProvider { "detail-user" }
        val text = "Garlic Toast\nIngredients\n- Bread 2 slices\nSteps\n1. Toast the bread"
        // The stored recipe is favourited and has a source URL and an original text, which the
        // steps below rely on.
        runBlocking { db.recipeDao().upsert(recipe().copy(favorited = true, sourceUrl = "https://example.test/toast", originalText = text)) }
        show()
        rule.waitForText("Tomato Egg")
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(s.recipeMenu.openSource).performClick()
        // Opening the source hands its URL to onSourceClick, and no other callback fires.
        assertEquals(listOf("source:https://example.test/toast"), events)

        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(s.recipeMenu.regenerate).performClick()
        rule.waitForText("Garlic Toast")
        rule.onNodeWithText("Toast the bread").assertExists()
        val stored = runBlocking { db.recipeDao().getById("r1")!! }
        // Regenerating takes the title from the original text, keeps the favourite flag and the
        // original text, and marks the recipe for sync.
        assertEquals(listOf("Garlic Toast", true, true, text), listOf(stored.title, stored.favorited, stored.needsSync, stored.originalText))
    }
}
