package com.example.pullit.detail

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.ui.EnglishStrings
import com.example.pullit.ui.cooking.CookingModeScreen
import com.example.pullit.util.RecipeLinkBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w320dp-h900dp")
class CookingModeTest {
    private val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    private val s = EnglishStrings

    @Test
    fun pagesThroughStepsReadsOneAloudToItsEndAndATimerNotifies() {
        val db = freshDatabase()
        runBlocking { db.recipeDao().upsert(recipe()) }
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val answers = PickerAnswers(photoUri("unused"))
        rule.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides answers) {
                CookingModeScreen("r1", rememberNavController())
            }
        }
        rule.waitForText("${s.step} 1 / 3")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        rule.runOnIdle { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }

        rule.onNodeWithContentDescription(s.nextStep).performClick()
        rule.onNodeWithText("${s.step} 2 / 3").assertExists()
        rule.onNodeWithText(s.play).performClick()
        assertEquals("Fry the tomato with the egg", tts.lastSpokenText)
        // The engine reports the end of the utterance, and the button offers to read again.
        rule.onNodeWithText(s.play).assertExists()

        rule.onNodeWithText(s.setTimer).performClick()
        rule.onAllNodes(hasText(s.minutes) and hasSetTextAction())[0].performTextInput("1")
        rule.onNodeWithText(s.start).performClick()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        assertNotNull(alarms.peekNextScheduledAlarm())
        // Pausing cancels the alarm; starting again schedules it anew.
        rule.onNodeWithText(s.pause).performClick()
        assertNull(alarms.peekNextScheduledAlarm())
        rule.onNodeWithText(s.start).performClick()
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        ShadowLooper.idleMainLooper()
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Tomato Egg", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("${s.step} 2", posted.extras.getString(Notification.EXTRA_TEXT))
        rule.onNodeWithText(s.reset).performClick()
        rule.onNodeWithText(s.setTimer).assertExists()

        rule.onNodeWithContentDescription(s.nextStep).performClick()
        rule.onNodeWithText(s.done).assertExists()
    }

    @Test
    fun recipeLinksNameTheirRecipeOnlyOnTheWebHost() {
        System.setProperty(RecipeLinkBuilder.WEB_URL_PROPERTY, "https://links.pullit.test/")
        assertEquals("https://links.pullit.test/recipes/abc-1", RecipeLinkBuilder.detailUrl("abc-1"))
        assertEquals("abc-1", RecipeLinkBuilder.parseRecipeIdFromUri("https://links.pullit.test/recipes/abc-1"))
        assertNull(RecipeLinkBuilder.parseRecipeIdFromUri("https://elsewhere.test/recipes/abc-1"))
        assertNull(RecipeLinkBuilder.parseRecipeIdFromUri("https://links.pullit.test/recipes/abc-1/edit"))
        System.clearProperty(RecipeLinkBuilder.WEB_URL_PROPERTY)
        assertNull(RecipeLinkBuilder.detailUrl("abc-1"))
    }
}
