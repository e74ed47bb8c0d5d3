/*
 * Checks that AppSettings changes restyle and re-translate composed UI live, and that its values
 * persist in SharedPreferences. The first test composes PullitTheme once and copies the chosen
 * background colour into a local var. It then walks every appearance and language pair, asserting
 * the rendered text, the colour and the language key mirrored into the util AppLanguage store. A
 * Taiwan default locale then checks how SYSTEM resolves, and a screenshot is saved. The second
 * test writes through one AppSettings and reads everything back through a second one built on the
 * same preferences.
 */
package com.example.pullit.settings

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.Screens
import com.example.pullit.data.AppAppearance
import com.example.pullit.data.AppLanguage
import com.example.pullit.data.AppSettings
import com.example.pullit.data.PrivacyGate
import com.example.pullit.ui.LocalStrings
import com.example.pullit.ui.rememberFeatureStrings
import com.example.pullit.ui.theme.PullitTheme
import com.example.pullit.ui.theme.backgroundDark
import com.example.pullit.ui.theme.backgroundLight
import com.example.pullit.util.AppLanguage as LanguageStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w360dp-h640dp-xhdpi")
class SettingsAndThemeTest {
    val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    @Test
    fun themeFollowsAppearanceAndLanguageSettings() {
        // The composed theme is expected to follow this shared instance, so each setter below must
        // show up on screen without calling setContent again.
        val settings = AppSettings.getInstance(rule.activity)
        var background = Color.Unspecified
        rule.setContent {
            PullitTheme {
                // The assignment runs on every recomposition, so background always holds the
                // scheme the theme last chose.
                background = MaterialTheme.colorScheme.background
                Text(LocalStrings.current.recipes + " / " + rememberFeatureStrings().sharedSpace.title)
            }
        }
        val shown = mapOf(
            AppLanguage.ENGLISH to "Recipes / Shared Space",
            AppLanguage.CHINESE to "食谱 / 共享计划",
            AppLanguage.TRADITIONAL_CHINESE to "食譜 / 共享計劃",
        )
        // SYSTEM is expected to give the light background under the test device's default
        // configuration.
        for ((appearance, expected) in listOf(AppAppearance.DARK to backgroundDark, AppAppearance.LIGHT to backgroundLight, AppAppearance.SYSTEM to backgroundLight)) {
            settings.setAppearance(appearance)
            for ((language, text) in shown) {
                settings.setLanguage(language)
                rule.onNodeWithText(text).assertExists()
                assertEquals(expected, background)
                // Each language change is also expected to write that language's key into the
                // separate util store.
                assertEquals(language.key, LanguageStore.storedLanguage)
            }
        }
        // SYSTEM follows the device locale; a Taiwan locale picks the Traditional table.
        val saved = Locale.getDefault()
        // try/finally restores the default locale and resets the language to SYSTEM, so the Taiwan
        // setting does not leak into later code.
        try {
            Locale.setDefault(Locale.TAIWAN)
            settings.setLanguage(AppLanguage.SYSTEM)
            rule.onNodeWithText(shown.getValue(AppLanguage.TRADITIONAL_CHINESE)).assertExists()
            assertEquals("zh-Hant", LanguageStore.resolved)
        } finally {
            Locale.setDefault(saved)
            settings.setLanguage(AppLanguage.SYSTEM)
        }
        // The screenshot path is relative to the working directory the tests run from.
        Screens.save(Screens.draw(rule.activity), "target/screenshots/settings-theme.png")
    }

    @Test
    fun settingWrittenIsReadBackByANewInstance() {
        // Both AppSettings instances share this one preferences object, so the second can see the
        // first's values only through what was written to it.
        val prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("pullit_settings", Context.MODE_PRIVATE)
        val first = AppSettings(prefs)
        // Untouched preferences hold no accepted privacy version, so consent is expected to be
        // required.
        assertTrue(PrivacyGate.shouldShowConsent(first.acceptedPrivacyVersion.value))
        first.setLanguage(AppLanguage.TRADITIONAL_CHINESE)
        first.setAppearance(AppAppearance.DARK)
        first.acceptPrivacy()
        first.setAutoDetectClipboard(false)
        first.setLastHandledClipboard("https://example.com/r/1")
        first.setCalendarSyncEnabled(true)
        first.setAutoCookbookRecommend(false)

        val second = AppSettings(prefs)
        assertEquals(AppLanguage.TRADITIONAL_CHINESE, second.language.value)
        // The language is stored as its key string "zh-Hant", not as the enum's name.
        assertEquals("zh-Hant", prefs.getString(AppSettings.LANGUAGE_KEY, null))
        assertEquals(AppAppearance.DARK, second.appearance.value)
        assertFalse(PrivacyGate.shouldShowConsent(second.acceptedPrivacyVersion.value))
        assertFalse(second.autoDetectClipboard.value)
        assertEquals("https://example.com/r/1", second.lastHandledClipboard.value)
        assertTrue(second.calendarSyncEnabled.value)
        assertFalse(second.autoCookbookRecommend.value)
    }
}
