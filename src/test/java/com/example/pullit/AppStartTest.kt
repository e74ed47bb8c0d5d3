package com.example.pullit

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.example.pullit.stubs.BackendStandIn
import com.example.pullit.stubs.StandIns
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

    val rule = mainActivityRule()

    /**
     * Each test starts as a fresh install (AppSettings, the Supabase session and FileProvider's roots outlive
     * the application between tests) with the stand-in reporting this build's version, or a newer one for the
     * update test.
     */
    private val freshInstall = object : TestWatcher() {
        override fun starting(d: Description) {
            resetInstall()
            System.setProperty(BackendStandIn.VERSION_PROPERTY, if (d.methodName.startsWith("newer")) "1.3.13" else BuildConfig.VERSION_NAME)
        }

        override fun finished(d: Description) {
            System.clearProperty(BackendStandIn.VERSION_PROPERTY)
        }
    }

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(freshInstall).around(rule)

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
        // The stand-in reports this build's own version: no update dialog.
        assertTrue(rule.onAllNodesWithText("Update Available").fetchSemanticsNodes().isEmpty())
        Screens.save(Screens.draw(rule.activity), "target/screenshots/start.png")
    }

    @Test
    fun newerVersionShowsTheUpdateDialogAndItsDownloadEndsAtTheInstallPrompt() {
        waitFor("Agree & Continue")
        rule.onNodeWithText("Agree & Continue").performClick()
        waitFor("Update Available")
        // Later puts the update off; the button it leaves reopens the dialog.
        rule.onNodeWithText("Later").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Later").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Update Available").performClick()
        waitFor("Update Now")
        // DownloadManager is Robolectric's shadow. It numbers downloads from 0, which the app keeps for "none"
        // (real ids are row ids from 1), so a placeholder takes 0 first.
        val app = rule.activity.application
        val downloads = app.getSystemService(DownloadManager::class.java)!!
        val id = downloads.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1/placeholder"))) + 1
        rule.onNodeWithText("Update Now").performClick()

        // Fetch the enqueued URL into its destination and mark the download done.
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertTrue(request.uri.toString(), request.uri.toString().endsWith("/api/app/android/pullit-1.3.13.apk"))
        File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL

        // Without the install permission the app sends the user to the settings screen for it first.
        waitFor("Open Settings")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Later").fetchSemanticsNodes().isEmpty() }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        assertEquals("com.example.pullit.fileprovider" to "pullit-1.3.13.apk", install.data!!.authority to install.data!!.lastPathSegment)
    }
}
