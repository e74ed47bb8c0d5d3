/*
 * Drives recipe detail and cooking mode through MainActivity under Robolectric. Each UI test signs
 * in through the app, writes one recipe straight into the app database, opens it from the list and
 * then acts on the screen. The first test pages through steps, speaks one through the shadow
 * TextToSpeech, and schedules, pauses, restarts and fires a step timer whose alarm posts a
 * notification. The second saves a cooking log with a picked photo and deletes it from the history
 * dialog. The third checks RecipeLinkBuilder alone against a system property.
 */
package com.example.pullit.detail

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.example.pullit.mainActivityRule
import com.example.pullit.MainActivity
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.CookingLogRating
import com.example.pullit.freshInstall
import com.example.pullit.pick
import com.example.pullit.startSignedIn
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.FeatureStrings
import com.example.pullit.util.RecipeLinkBuilder
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech

/** Recipe detail and cooking mode from the app's start: MainActivity, its theme and window, as on a phone. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class CookingModeTest {
    /**
     * StandIns.ensureStarted runs once per class, before any rule starts the activity.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.ensureStarted()
    }

    /**
     * freshInstall wraps this rule in the chain below, so JUnit applies the chain, not the rule
     * directly.
     */
    private val rule = mainActivityRule()

    @get:Rule
    val chain: RuleChain = freshInstall(rule)

    private val s = EnglishStrings
    /**
     * Cooking-log texts are looked up through FeatureStrings for English rather than through s.
     */
    private val logCopy = FeatureStrings.forLanguage(AppLanguage.ENGLISH).cookingLog
    /**
     * This is a getter, so each use asks AppDatabase.getInstance again instead of holding an
     * instance fetched when the test object was built, before the rules ran.
     */
    private val db get() = AppDatabase.getInstance(context)

    /** Signs up, then opens the recipe from the list. */
    private fun openRecipe() {
        rule.startSignedIn()
        // The recipe is written directly through the DAO after startSignedIn returns, and
        // waitForText then polls until the list shows it.
        runBlocking { db.recipeDao().upsert(recipe()) }
        rule.waitForText("Tomato Egg")
        rule.onNodeWithText("Tomato Egg").performClick()
        rule.waitForText(s.startCooking)
    }

    @Test
    fun pagesThroughStepsReadsOneAloudToItsEndAndATimerNotifies() {
        // Both grants come before the screen opens, so the timer's alarm and notification below
        // run as they would on a device that allows them.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        openRecipe()
        rule.onNodeWithText(s.startCooking).performScrollTo().performClick()
        rule.waitForText("${s.step} 1 / 3")
        // The last TextToSpeech created is taken as the cooking screen's engine, and its init
        // listener is called by hand with SUCCESS inside runOnIdle.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        rule.runOnIdle { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }

        // The counter reads "n / 3" because recipe() gives three steps by default.
        rule.onNodeWithContentDescription(s.nextStep).performClick()
        rule.onNodeWithText("${s.step} 2 / 3").assertExists()
        rule.onNodeWithText(s.play).performClick()
        // Step 2 of the default recipe is "Fry the tomato with the egg", so the spoken text shows
        // the screen reads the current step and not the first.
        assertEquals("Fry the tomato with the egg", tts.lastSpokenText)
        // The engine reports the end of the utterance, and the button offers to read again.
        rule.onNodeWithText(s.play).assertExists()

        rule.onNodeWithText(s.setTimer).performClick()
        // The minutes label may sit on more than one node. Keeping only editable nodes and taking
        // the first selects the input field; it receives 1 minute.
        rule.onAllNodes(hasText(s.minutes) and hasSetTextAction())[0].performTextInput("1")
        rule.onNodeWithText(s.start).performClick()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Starting the timer must schedule an alarm through AlarmManager, not just count down on
        // screen.
        assertNotNull(alarms.peekNextScheduledAlarm())
        // Pausing cancels the alarm; starting again schedules it anew.
        rule.onNodeWithText(s.pause).performClick()
        assertNull(alarms.peekNextScheduledAlarm())
        rule.onNodeWithText(s.start).performClick()
        // The alarm is fired by hand, then the main looper is idled so its handler can post the
        // notification before the check.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        ShadowLooper.idleMainLooper()
        // single() fails if no notification was posted or if more than one was.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Tomato Egg", posted.extras.getString(Notification.EXTRA_TITLE))
        // The notification names the recipe and the step the timer was started on, which is step
        // 2.
        assertEquals("${s.step} 2", posted.extras.getString(Notification.EXTRA_TEXT))
        rule.onNodeWithText(s.reset).performClick()
        // Reset brings back the set-timer button.
        rule.onNodeWithText(s.setTimer).assertExists()

        rule.onNodeWithContentDescription(s.nextStep).performClick()
        // On the last step the next control offers the done text.
        rule.onNodeWithText(s.done).assertExists()
    }

    @Test
    fun cookingLogWithPhotoAndRatingShowsInHistoryAndIsDeleted() {
        openRecipe()
        rule.waitForText(logCopy.emptyMessage)

        rule.onNodeWithText(logCopy.addLog).performScrollTo().performClick()
        // choosePhotos takes the count of chosen photos, so its label moves from 0 to 1 after the
        // pick.
        rule.onNodeWithText(logCopy.choosePhotos(0)).performClick()
        // photoUri writes a small PNG into the cache, and pick hands that file to the activity's
        // photo picker.
        pick(rule.activity, File(photoUri("log").path!!))
        rule.waitForText(logCopy.choosePhotos(1))
        rule.onNodeWithText(logCopy.success).performClick()
        rule.onNodeWithText(logCopy.noteLabel).performTextInput("Less salt")
        rule.onNodeWithText(logCopy.save).performClick()

        // The save does not finish synchronously with the click, so the test polls the DAO until
        // the log is stored.
        rule.waitFor { db.cookingLogDao().getForRecipeList("r1").isNotEmpty() }
        val log = runBlocking { db.cookingLogDao().getForRecipeList("r1") }.single()
        assertEquals(CookingLogRating.SUCCESS, log.rating)
        assertEquals("Less salt", log.note)
        // A new log is marked needsSync, and its local photos are kept as a JSON list of strings
        // that must hold exactly the one picked photo.
        assertTrue(log.needsSync)
        assertEquals(1, kotlinx.serialization.json.Json.decodeFromString<List<String>>(log.localPhotosJson!!).size)

        rule.waitForText(logCopy.viewHistory)
        rule.onNodeWithText(logCopy.viewHistory).performScrollTo().performClick()
        // Once the history opens the note shows twice, so two matching nodes confirm the dialog
        // added its own entry.
        rule.onAllNodes(hasText("Less salt")).assertCountEquals(2)
        // The swipe targets the entry inside the dialog, matched by the success rating as a
        // substring, so that its delete action is revealed.
        rule.onNode(hasText(logCopy.success, substring = true) and hasAnyAncestor(isDialog())).performTouchInput { swipeLeft() }
        rule.onNodeWithContentDescription(s.delete).performClick()
        // Deletion is checked first in the database and then through the dialog's empty text.
        rule.waitFor { db.cookingLogDao().getForRecipeList("r1").isEmpty() }
        rule.waitForText(logCopy.historyEmpty)
    }

    @Test
    fun recipeLinksNameTheirRecipeOnlyOnTheWebHost() {
        // The web host comes from this system property. Links are built and parsed only for that
        // host and the exact recipes/id path, so another host or an extra path segment yields
        // null.
        System.setProperty(RecipeLinkBuilder.WEB_URL_PROPERTY, "https://links.pullit.test/")
        assertEquals("https://links.pullit.test/recipes/abc-1", RecipeLinkBuilder.detailUrl("abc-1"))
        assertEquals("abc-1", RecipeLinkBuilder.parseRecipeIdFromUri("https://links.pullit.test/recipes/abc-1"))
        assertNull(RecipeLinkBuilder.parseRecipeIdFromUri("https://elsewhere.test/recipes/abc-1"))
        assertNull(RecipeLinkBuilder.parseRecipeIdFromUri("https://links.pullit.test/recipes/abc-1/edit"))
        // Clearing the property keeps it from reaching other tests and shows that no link is built
        // without a host.
        System.clearProperty(RecipeLinkBuilder.WEB_URL_PROPERTY)
        assertNull(RecipeLinkBuilder.detailUrl("abc-1"))
    }
}
