/*
 * Checks that signing in through the app's UI pulls a recipe that another install pushed to the
 * same account. The test signs up through the Supabase client and pushes a dirty recipe from a
 * second in-memory Room database with SyncEngine. It then clears the session and signs in through
 * the Compose screens with the same credentials, waiting for the pushed title. The class setup
 * runs before the activity rule starts the app, so the app starts signed out.
 */
package com.example.pullit.sync

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import com.example.pullit.mainActivityRule
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.data.local.AppDatabase
import com.example.pullit.data.model.Recipe
import com.example.pullit.data.sync.SyncEngine
import com.example.pullit.data.sync.markDirty
import com.example.pullit.stubs.StandIns
import com.example.pullit.freshProcess
import com.example.pullit.waitForText
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The pull as the app starts it: signing in through the UI brings the account's rows that another install pushed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class SyncFromStartTest {
    companion object {
        /** Before PullitApp is created: the stand-ins, a new process, and no session kept from an earlier test, so the app starts signed out. */
        @JvmStatic
        @BeforeClass
        fun startSignedOut() = runBlocking {
            StandIns.ensureStarted()
            freshProcess()
            // Waiting for initialization first means a session loaded from storage cannot come
            // back after the clear.
            SupabaseManager.client.auth.run { awaitInitialization(); clearSession() }
        }
    }

    @get:Rule
    val rule = mainActivityRule()

    @Test
    fun signingInPullsTheRecipeAnotherInstallPushed() {
        // The nanoTime suffix gives each run its own address, so the sign-up does not meet an
        // account from an earlier test.
        val address = "synced-${System.nanoTime()}@example.com"
        runBlocking {
            val auth = SupabaseManager.client.auth
            auth.signUpWith(Email) { email = address; password = "secret-pass-1"; data = buildJsonObject { put("display_name", "Bea") } }
            // This separate database plays the other install; the row is written only here, so the
            // app can get it only by pulling.
            val otherInstall = Room.inMemoryDatabaseBuilder(rule.activity, AppDatabase::class.java).build()
            otherInstall.recipeDao().upsert(Recipe("from-other", "Saffron Risotto").markDirty())
            // The `!!` requires signUpWith to have left a signed-in user.
            SyncEngine(otherInstall).pushAll(auth.currentUserOrNull()!!.id)
            otherInstall.close()
            auth.clearSession()
        }
        // A fresh start may show the consent screen before sign-in, so either text ends the wait
        // of up to 20 seconds.
        rule.waitUntil(20_000) { listOf("Agree & Continue", "Sign In").any { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        if (rule.onAllNodesWithText("Agree & Continue").fetchSemanticsNodes().isNotEmpty()) {
            rule.onNodeWithText("Agree & Continue").performClick()
            rule.waitForText("Sign In")
        }
        rule.onNodeWithText("Email").performTextInput(address)
        rule.onNodeWithText("Password").performTextInput("secret-pass-1")
        rule.onNodeWithText("Sign In").performClick()
        rule.waitForText("Saffron Risotto")
    }
}
