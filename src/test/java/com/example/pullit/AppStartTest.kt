package com.example.pullit

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.pullit.stubs.StandIns
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app's start: PullitApp and MainActivity on the stand-ins, through its gates to the recipe list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class AppStartTest {
    companion object {
        /** Before PullitApp is created: its sync and sign-in read the stand-ins' settings. */
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.ensureStarted()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstRunShowsPrivacyConsentThenSignInThenTheRecipeListWithItsTabs() {
        waitFor("Agree & Continue")
        assertTrue(rule.onAllNodesWithText("Sign In").fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Agree & Continue").performClick()

        waitFor("Sign In")
        rule.onNodeWithText("Don't have an account", substring = true).performClick()
        rule.onNodeWithText("Email").performTextInput("start-${System.nanoTime()}@example.com")
        rule.onNodeWithText("Password").performTextInput("secret-pass-1")
        rule.onNodeWithText("Sign Up").performClick()

        // A new account sets its display name first, then reaches the list with its four tabs.
        waitFor("What should we call you?")
        rule.onNodeWithText("Display name").performTextInput("Ada")
        rule.onNodeWithText("Continue").performClick()
        waitFor("Meal Plan")
        listOf("Recipes", "Meal Plan", "AI", "More").forEach { rule.onAllNodesWithText(it)[0].assertIsDisplayed() }
        assertTrue((rule.activity.application as PullitApp).authManager.isAuthenticated.value)
        Screens.save(Screens.draw(rule.activity), "target/screenshots/start.png")
    }
}
