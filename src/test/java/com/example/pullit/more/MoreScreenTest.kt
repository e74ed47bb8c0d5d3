/*
 * Drives the signed-in app through its More tab under Robolectric and checks each action's effect
 * on screen, in the database and in process singletons such as AppSettings, ApiClient's user id
 * and the membership and group managers. The companion starts StandIns once per class.
 * freshInstall builds the rule chain from the activity rule. Every test begins with startSignedIn,
 * either directly or through openMore. The helpers wait for enabled, visible text before clicking,
 * because pages enable their buttons only after their requests finish. Settings outlive a test, so
 * the @After method resets them, and asSecondUser briefly swaps ApiClient's user id to act as
 * another account.
 */
package com.example.pullit.more

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.example.pullit.PullitApp
import com.example.pullit.Screens
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import com.example.pullit.data.DisplayPreferences
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.MembershipStatus.Tier
import com.example.pullit.data.model.Nutrition
import com.example.pullit.data.model.Recipe
import com.example.pullit.service.ApiClient
import com.example.pullit.service.GroupManager
import com.example.pullit.freshInstall
import com.example.pullit.mainActivityRule
import com.example.pullit.pick
import com.example.pullit.startSignedIn
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.AppStrings
import com.example.pullit.ui.ChineseStrings
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.FeatureStrings
import com.example.pullit.ui.more.MembershipStrings
import com.example.pullit.waitForText
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The More tab from the app's start: settings, membership, shared space, seats and the account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class MoreScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.ensureStarted()
    }

    val rule = mainActivityRule()

    @get:Rule
    val chain = freshInstall(rule)

    private val s = EnglishStrings
    private val ms = MembershipStrings.forLanguage(AppLanguage.ENGLISH)
    private val features = FeatureStrings.forLanguage(AppLanguage.ENGLISH)
    /**
     * A getter, so PullitApp.get() is called again on every access rather than stored when the
     * test instance is built.
     */
    private val app get() = PullitApp.get()

    /** Clicks [text] once it is enabled: a page's buttons stay disabled until its last request and the membership refresh end. */
    private fun tap(text: String) {
        // Polls for up to 20 seconds for a node that has this text and is enabled. onNodeWithText
        // then requires exactly one match, so the text must be unique on the page, and
        // performScrollTo brings it into view inside a scrolling column.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * Returns false instead of failing as assertExists would, so callers can assert both presence
     * and absence.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openMore() {
        rule.startSignedIn()
        // Clicks the first match, since the tab label can appear on more than one node; the
        // privacy entry then marks the More page as drawn.
        rule.onAllNodesWithText(s.more).onFirst().performClick()
        rule.waitForText(s.privacyInfo)
    }

    /**
     * A toggleable node whose direct parent carries the title, so this relies on the row's title
     * and switch sharing that parent.
     */
    private fun switchOf(title: String) = rule.onNode(isToggleable() and hasParent(hasText(title)))

    /** The settings are process singletons shared with the next tests: back to their defaults. */
    @After
    fun defaultSettings() {
        // Covers every setting and display preference the first test changes, returning each to
        // the value that test expects at its start: compact list off, nutrition shown.
        AppSettings.getInstance(app).run {
            setLanguage(AppLanguage.SYSTEM); setAppearance(AppAppearance.SYSTEM)
            setAutoDetectClipboard(true); setAutoCookbookRecommend(true); setCalendarSyncEnabled(false)
        }
        DisplayPreferences.getInstance(app).run { setCompactRecipeList(false); setShowNutritionInformation(true) }
    }

    @Test
    fun eachSettingChangesWhatTheAppShowsAndSurvivesARestart() {
        rule.startSignedIn()
        // Nutrition is stored as a JSON string, so it is encoded with the model's own serializer.
        val nutrition = Json.encodeToString(Nutrition.serializer(), Nutrition(calories = "320", protein = "12"))
        runBlocking {
            AppDatabase.getInstance(app).recipeDao()
                .upsert(Recipe("more-soup", "Lemon Soup", nutritionJson = nutrition, needsSync = true))
        }
        // The full list puts a thumbnail before the title, the compact one does not; the detail shows nutrition.
        fun listAndDetail(strings: AppStrings, compact: Boolean, nutritionShown: Boolean) {
            rule.onAllNodesWithText(strings.recipes).onFirst().performClick()
            rule.waitForText("Lemon Soup")
            // No clipboard prompt is expected here: before the restart nothing is copied, and
            // after it detection is off even though a link is on the clipboard.
            assertFalse(shows(strings.importPrompt))
            val title = rule.onNodeWithText("Lemon Soup", useUnmergedTree = true)
            // The unmerged tree gives the title Text's own bounds rather than the row's. With the
            // xhdpi qualifier, 100 px is 50 dp, so a left edge under that means nothing is drawn
            // before the title.
            assertEquals(compact, title.fetchSemanticsNode().boundsInRoot.left < 100f)
            title.performClick()
            rule.waitForText(strings.startCooking)
            assertEquals(nutritionShown, shows(strings.nutrition))
            // OnBackPressedDispatcher must be used from the main thread, so back is dispatched
            // through runOnUiThread.
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.onAllNodesWithText(strings.more).onFirst().performClick()
            rule.waitForText(strings.privacyInfo)
        }
        listAndDetail(s, compact = false, nutritionShown = true)

        tap(s.compactRecipeList)
        tap(s.showNutritionInformation)
        tap(s.autoDetectClipboard)
        tap(s.autoCookbookRecommend)
        // Granting both calendar permissions to the shadow application lets the sync switch turn
        // on without a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        tap(s.calendarSync)
        // Permitted, the meal plan is written to the calendar and the switch turns on.
        rule.waitUntil(10_000) { rule.onAllNodes(isOn() and hasParent(hasText(s.calendarSync))).fetchSemanticsNodes().isNotEmpty() }
        tap(s.appearance)
        rule.onNodeWithText(s.darkMode).performClick()
        // The language is switched last, so every tap before it can still use the English labels.
        tap(s.language)
        rule.onNodeWithText("简体中文").performClick()
        // The Chinese More label appearing proves the UI recomposed in the new language.
        rule.waitForText(ChineseStrings.more)

        // A restart with a link on the clipboard: the recreated activity reads every setting back.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "https://example.com/r/soup"))
        // recreate() destroys and rebuilds the activity in the same process, so everything checked
        // below comes from the stored settings, not from the old composition.
        rule.activityRule.scenario.recreate()
        rule.waitForText(ChineseStrings.privacyInfo)
        val zh = ChineseStrings
        // Pairs each title with its expected state: only the compact list is on, because the three
        // others were switched off by the taps above.
        listOf(zh.compactRecipeList, zh.showNutritionInformation, zh.autoDetectClipboard, zh.autoCookbookRecommend)
            .zip(listOf(true, false, false, false))
            .forEach { (title, on) -> switchOf(title).performScrollTo().apply { if (on) assertIsOn() else assertIsOff() } }
        switchOf(zh.calendarSync).assertIsOn()
        rule.onNodeWithText(zh.darkMode).assertExists()
        // The bottom bar is drawn in the dark theme's surface colour.
        val bar = Screens.draw(rule.activity).let { it.getPixel(4, it.height - 4) }
        // Color.luminance runs from 0 for black to 1 for white, so a bound of 0.3 accepts only a
        // dark colour.
        assertTrue(android.graphics.Color.luminance(bar) < 0.3f)
        listAndDetail(zh, compact = true, nutritionShown = false)
        // Clipboard detection on again: the list offers the link.
        tap(zh.autoDetectClipboard)
        rule.onAllNodesWithText(zh.recipes).onFirst().performClick()
        // The prompt now appears because the link set before the restart is still on the
        // clipboard.
        rule.waitForText(zh.importPrompt)
        rule.onNodeWithText(zh.later).performClick()

        // A link among other words: once put off, it is not offered again when the app comes back.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "Try https://example.com/r/stew tonight"))
        // Moving the activity to CREATED and back to RESUMED stops and resumes it, as when the
        // user leaves and returns; this is what makes the app look at the clipboard again.
        fun backToTheApp() = rule.activityRule.scenario.run { moveToState(Lifecycle.State.CREATED); moveToState(Lifecycle.State.RESUMED) }
        backToTheApp()
        // A different link is offered even though the first one was put off.
        rule.waitForText(zh.importPrompt)
        rule.onNodeWithText(zh.later).performClick()
        backToTheApp()
        // waitForIdle lets the work of the resume settle before the prompt's absence is asserted
        // for the same clip.
        rule.waitForIdle()
        assertFalse(shows(zh.importPrompt))
    }

    @Test
    fun recipesExportedToAFileAreImportedFromIt() {
        openMore()
        val dao = AppDatabase.getInstance(app).recipeDao()
        runBlocking { dao.upsert(Recipe("more-soup", "Lemon Soup", needsSync = true)) }
        // Every recipe on the device goes into the file (earlier tests of this JVM leave theirs).
        val exported = runBlocking { dao.getAllList().size }
        val file = File(app.cacheDir, "recipes.zip")
        tap(s.exportRecipes)
        // Export starts an activity for result; waiting for that intent ensures pick is not called
        // before the picker exists.
        rule.waitUntil(10_000) { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
        pick(rule.activity, file)
        // File.length() is 0 for a file that does not exist yet, so this waits until the export
        // has written data.
        rule.waitUntil(10_000) { file.length() > 0 }
        // Removing the row means the recipe can reappear in the list only through the import.
        runBlocking { dao.deleteById("more-soup") }
        tap(s.importRecipes)
        pick(rule.activity, file)
        // The main looper's clock moves while waiting: effects on the main dispatcher delay there.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); ShadowToast.shownToastCount() == 2 }
        // Two toasts are expected, one for the export and one for the import, so the latest one is
        // the import's.
        assertEquals(s.importRecipesSuccess(exported), ShadowToast.getTextOfLatestToast())
        rule.onAllNodesWithText(s.recipes).onFirst().performClick()
        rule.waitForText("Lemon Soup")
    }

    @Test
    fun membershipIsFreeWithImportsLeftAPurchaseAndAReferralCodeAreRefused() {
        openMore()
        rule.onNodeWithText(ms.membershipFree).assertExists()
        // weeklyRemainingFmt contains a %d placeholder. The fixed text after it locates the node,
        // and the number before the first space of the node's full text is parsed; for example, a
        // text starting "3 " yields 3.
        val left = rule.onNodeWithText(ms.weeklyRemainingFmt.substringAfter("%d"), substring = true, useUnmergedTree = true)
            .fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // The text itself is passed as the failure message.
        assertTrue(left, left.substringBefore(' ').toInt() > 0)

        rule.onNodeWithText(ms.memberUpgradeButton).performClick()
        rule.waitForText(ms.paywallTitle)
        tap(ms.paywallMonthly)
        // The test expects the monthly purchase to end in the error dialog, which is dismissed
        // before the referral step.
        rule.waitForText(ms.paywallPurchaseError)
        rule.onNodeWithText(ms.ok).performClick()

        tap(ms.paywallInviteBanner)
        rule.waitForText(ms.referralEnterCodeTitle)
        rule.onNode(hasSetTextAction()).performTextInput("NOSUCHCD")
        tap(ms.referralRedeemButton)
        rule.waitForText(ms.referralErrorTitle)
        rule.onNodeWithText(ms.referralAlreadyRedeemed).assertExists()
        // After both refusals the tier is still FREE.
        assertEquals(Tier.FREE, app.membershipManager.status.value!!.tier)
    }

    /** A second user (another id on the backend stand-in) runs [block] through the services. */
    private val secondUser = UUID.randomUUID().toString()

    /**
     * Swaps ApiClient's user id provider only for this call and restores it in finally, so a block
     * that throws still leaves later requests running as the signed-in user. runBlocking ensures
     * the block has finished before the swap back.
     */
    private fun <T> asSecondUser(block: suspend () -> T): T {
        ApiClient.setUserIdProvider { secondUser }
        try {
            return runBlocking { block() }
        } finally {
            ApiClient.setUserIdProvider { app.authManager.currentUserId }
        }
    }

    @Test
    fun aSharedSpaceIsJoinedByCodeShownWithBothMembersLeftAndAnOwnSpaceDissolved() {
        val ss = features.sharedSpace
        val theirs = GroupManager()
        // A separate GroupManager creates the space as the other user, leaving the app's own
        // groupManager untouched, and returns the invite code.
        val code = asSecondUser { theirs.createGroup(); theirs.group.value!!.inviteCode!! }
        openMore()
        tap(ss.title)
        rule.waitForText(ss.create)
        // The code is entered in lowercase, so joining must accept it regardless of case.
        rule.onNode(hasSetTextAction()).performTextInput(code.lowercase())
        rule.onNodeWithText(ss.join).performClick()
        // The plan name is followed by members out of capacity: 2/6 once this user has joined.
        rule.waitForText("${ss.planFamily} · 2/6")
        rule.onNodeWithText(ss.owner).assertExists()
        rule.onNodeWithText(ss.member).assertExists()
        // The joining user is listed after the owner.
        assertEquals(app.authManager.currentUserId, app.groupManager.group.value!!.members.last().userId)
        // The space's plan rows on this phone go with leaving it.
        val plans = AppDatabase.getInstance(app).mealPlanDao()
        runBlocking { plans.upsert(MealPlanItem("space-plan", note = "Tacos", groupId = app.groupManager.group.value!!.id)) }

        tap(ss.leave)
        // The first tap opens a confirmation; the last Leave node is the dialog's button.
        rule.onAllNodesWithText(ss.leave).onLast().performClick()
        rule.waitForText(ss.create)
        // Seen from the other user's side, the space now has only its owner.
        assertEquals(1, asSecondUser { theirs.fetchGroupSuspending(); theirs.group.value!!.members.size })

        tap(ss.create)
        rule.waitForText("${ss.planFamily} · 1/6")
        // By the time the user's own space shows 1/6, the plan row tied to the space they left is
        // gone from the local table.
        assertNull(runBlocking { plans.getAllList() }.find { it.id == "space-plan" })
        tap(ss.dissolve)
        // Dissolving also needs a confirmation, whose button is the last match.
        rule.onAllNodesWithText(ss.dissolve).onLast().performClick()
        rule.waitForText(ss.create)
        assertNull(app.groupManager.group.value)
    }

    @Test
    fun aSeatGroupCodeThatDoesNotExistShowsItsError() {
        val seats = features.membershipSeats
        openMore()
        tap(seats.manageTitle)
        rule.waitForText(seats.joinIntro)
        rule.onNode(hasSetTextAction()).performTextInput("NOPE42")
        rule.onNodeWithText(seats.join).performClick()
        // The error text is matched literally, not through the string tables.
        rule.waitForText("Membership group not found")
        assertNull(app.membershipManager.membershipGroup.value)
    }

    @Test
    fun theDisplayNameChangesAndThePrivacyInfoOpens() {
        openMore()
        tap(s.displayName)
        // The hint appears only in the rename dialog, so waiting for it means the dialog is open.
        rule.waitForText(s.atLeast2Chars)
        // The field is emptied first so the new name does not get appended to the current one.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("Grace Hopper")
        rule.onNodeWithText(s.save).performClick()
        rule.waitForText("Grace Hopper")
        // The hint disappearing shows that the dialog has closed after the save.
        rule.waitUntil(10_000) { !shows(s.atLeast2Chars) }
        assertEquals("Grace Hopper", app.authManager.displayName.value)

        tap(s.privacyInfo)
        rule.waitForText(s.privacyTitle)
        rule.onNodeWithText(s.privacyDataDeletionTitle).assertExists()
    }

    @Test
    fun deleteAccountEndsOnSignInWithoutTheLocalRowsAndTheAccountIsRefused() {
        // startSignedIn returns the account's email, which is non-null here.
        val email = rule.startSignedIn()!!
        val db = AppDatabase.getInstance(app)
        // A recipe and a meal plan row that points to it, so the emptiness check after deletion
        // covers both tables.
        runBlocking { db.recipeDao().upsert(Recipe("r1", "Soup")); db.mealPlanDao().upsert(MealPlanItem("m1", recipeId = "r1", mealType = "dinner")) }
        rule.onAllNodesWithText(s.more).onFirst().performClick()
        tap(s.deleteAccount)
        // The second Delete Account node is the confirmation dialog's button.
        rule.onAllNodesWithText(s.deleteAccount).onLast().performClick()
        rule.waitForText(s.signIn)
        assertTrue(runBlocking { db.recipeDao().getAllList().isEmpty() && db.mealPlanDao().getAllList().isEmpty() })

        // hasText also matches a field's label, which is how the email and password fields are
        // told apart.
        rule.onNode(hasSetTextAction() and hasText(s.email)).performTextInput(email)
        rule.onNode(hasSetTextAction() and hasText(s.password)).performTextInput("secret-pass-1")
        rule.onNodeWithText(s.signIn).performClick()
        // Signing in again with this email must end in the invalid-credentials error.
        rule.waitForText(s.authErrorInvalidCredentials)
    }
}
