/*
 * Drives sign-up, naming, sign-in and error messages through the Compose auth screens and through
 * AuthManager directly, on a Robolectric activity. Each test gets a fresh random email and,
 * through signedOut, a cleared client session and a newly initialised AuthManager over the shared
 * AppDatabase. The UI tests switch between AuthScreen, DisplayNameSetupScreen and a plain list
 * marker by writing a state string from the screens' callbacks. They then poll with waitUntil for
 * text that only the next screen shows. The last test skips the UI and checks how
 * friendlyAuthError maps refused sign-ups to EnglishStrings messages.
 */
package com.example.pullit.account

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.material3.Text
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.auth.AuthManager
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.sync.MigrationService
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.settings.componentActivityDeclared
import com.example.pullit.stubs.StandIns
import com.example.pullit.ui.auth.AuthScreen
import com.example.pullit.ui.auth.DisplayNameSetupScreen
import com.example.pullit.ui.auth.friendlyAuthError
import com.example.pullit.ui.EnglishStrings
import io.github.jan.supabase.auth.auth
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Sign-up, display name, sign-in and account deletion against the Supabase stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class AccountTest {
    /**
     * Not annotated itself: JUnit applies it only through chain, inside componentActivityDeclared,
     * so that outer rule is in force before the activity is launched.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(compose)
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit builds a new instance for every test, so each test signs up an unused address; reusing
     * one would make sign-up fail as already registered, as the last test shows.
     */
    private val email = "cook-${UUID.randomUUID()}@example.com"
    private lateinit var db: AppDatabase
    private lateinit var auth: AuthManager

    @Before
    fun signedOut() = runBlocking {
        StandIns.ensureStarted()
        SupabaseManager.client.auth.clearSession()
        db = AppDatabase.getInstance(context)
        auth = AuthManager(db, MigrationService(context, SyncEngine(db)))
        auth.initialize()
    }

    /**
     * Matches the editable node whose text includes the label, which tells the Email and Password
     * fields apart; onNode fails if no node or more than one node matches.
     */
    private fun SemanticsNodeInteractionsProvider.type(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun newUserSignsUpNamesThemselvesSignsOutAndSignsInAgain() {
        // Observable state, so each callback's assignment recomposes the when below into the next
        // screen; the else branch marks arrival after sign-in with the text list.
        var screen by mutableStateOf("auth")
        compose.setContent {
            when (screen) {
                "auth" -> AuthScreen(auth, onSignedIn = { screen = "list" }, onNeedsDisplayName = { screen = "name" })
                "name" -> DisplayNameSetupScreen(auth, onSetupComplete = { screen = "list" })
                else -> Text("list")
            }
        }
        compose.onNodeWithText("Don't have an account? Sign Up").performClick()
        compose.type("Email", email)
        compose.type("Password", "secret1")
        compose.onNodeWithText("Sign Up").performClick()
        // The only route to the name screen is onNeedsDisplayName, so reaching it shows that a new
        // account has no display name yet.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("What should we call you?").fetchSemanticsNodes().isNotEmpty() }

        // With the name field still empty, Continue must refuse; only after typing does the click
        // go through.
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Ada")
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("list").fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Ada", auth.displayName.value)

        runBlocking { auth.signOut() }
        assertFalse(auth.isAuthenticated.value)
        // Switching away removed AuthScreen from the composition, so it comes back with fresh
        // remembered state, offering Sign In rather than the sign-up form.
        screen = "auth"
        compose.type("Email", email)
        compose.type("Password", "secret1")
        compose.onNodeWithText("Sign In").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("list").fetchSemanticsNodes().isNotEmpty() }
        // Signing in again finds the name saved earlier, so no name screen is asked for.
        assertFalse(auth.needsDisplayName.value)
        assertEquals(auth.userId.value, SupabaseManager.client.auth.currentUserOrNull()?.id)
    }

    @Test
    fun aWrongPasswordShowsTheFriendlyError() {
        // The account is made and left through AuthManager, so only the failed sign-in runs
        // through the screen.
        runBlocking { auth.signUp(email, "secret1"); auth.signOut() }
        compose.setContent { AuthScreen(auth, onSignedIn = {}, onNeedsDisplayName = {}) }
        compose.type("Email", email)
        compose.type("Password", "wrong-one")
        compose.onNodeWithText("Sign In").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Incorrect email or password. Please try again.").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(auth.isAuthenticated.value)
    }

    @Test
    fun aPasswordResetIsSentForTheTypedAddress() {
        compose.setContent { AuthScreen(auth, onSignedIn = {}, onNeedsDisplayName = {}) }
        compose.type("Email", email)
        compose.onNodeWithText("Forgot Password?").performClick()
        compose.onNodeWithText("Send Reset Link").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Reset Link Sent").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Back to Login").performClick()
        compose.onNodeWithText("Sign In").assertExists()
    }

    @Test
    fun signUpFailuresAreNamedForTheUser() = runBlocking {
        auth.signUp(email, "secret1")
        auth.signOut()
        // Returns the message the screen would show for the block's failure; if the block
        // succeeds, exceptionOrNull gives null and the cast throws, so each case also asserts that
        // the call was refused.
        suspend fun shown(block: suspend () -> Unit) =
            friendlyAuthError(runCatching { block() }.exceptionOrNull() as Exception, EnglishStrings)
        assertEquals(EnglishStrings.authErrorUserAlreadyRegistered, shown { auth.signUp(email, "secret1") })
        // The prefixed address is unused, so only the three-character password can cause the
        // refusal.
        assertEquals(EnglishStrings.authErrorWeakPassword, shown { auth.signUp("new-$email", "123") })
        assertEquals(EnglishStrings.authErrorInvalidEmail, shown { auth.signUp("not-an-address", "secret1") })
        assertFalse(auth.isAuthenticated.value)
    }
}
