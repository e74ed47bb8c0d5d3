package com.example.pullit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.test.AndroidComposeUiTestEnvironment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.example.pullit.auth.SupabaseManager
import com.example.pullit.data.AppSettings
import com.example.pullit.data.sync.AppSyncScheduler
import io.github.jan.supabase.auth.auth
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/**
 * Each test as a fresh install: AppSettings, the Supabase session and FileProvider's roots outlive the
 * application between the tests of one sandbox.
 */
fun resetInstall() {
    AppSettings::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    runBlocking { SupabaseManager.client.auth.clearSession() }
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/**
 * MainActivity's rule. Its effects resume on the main thread, as on a device: the rule's default
 * (unconfined) dispatcher would go on on the worker thread that a withContext returned from.
 * The rule also puts an interceptor of its own, under a key of its own, into the compositions' effect context
 * beside Main: a withContext(Dispatchers.IO) there drops Main and runs its block through that interceptor on the
 * main thread. It is taken out, so that such a block runs on an IO thread as on a device.
 */
@OptIn(ExperimentalTestApi::class)
fun mainActivityRule() = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main).apply {
    endEarlierProcesses()
    fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
    val environment = field(AndroidComposeTestRule::class.java, "environment").get(this)
    val recomposer = field(AndroidComposeUiTestEnvironment::class.java, "recomposer").get(environment) as Recomposer
    field(Recomposer::class.java, "effectCoroutineContext").set(recomposer, recomposer.effectCoroutineContext.fold<CoroutineContext>(EmptyCoroutineContext) { context, element ->
        if (element is ContinuationInterceptor && element.key != ContinuationInterceptor) context else context + element
    })
}

/** The PullitApps of this sandbox's tests so far; on a device each ran in a process of its own. */
private val applications = mutableListOf<PullitApp>()

/**
 * Ends what earlier tests' applications left running in their own scope, as the end of their processes
 * would: else each one's PendingImportResumer drains the one queue with this test's, and hands each item on
 * once for every application.
 */
private fun endEarlierProcesses() {
    val app = ApplicationProvider.getApplicationContext<Context>() as? PullitApp ?: return
    val scope = PullitApp::class.java.getDeclaredField("appScope").apply { isAccessible = true }
    applications.filter { it !== app }.forEach { (scope.get(it) as CoroutineScope).cancel() }
    applications.clear()
    applications += app
}

/** [rule] (MainActivity's) inside a fresh install. */
fun freshInstall(rule: AndroidComposeTestRule<*, *>): RuleChain =
    RuleChain.outerRule(object : TestWatcher() { override fun starting(d: Description) = resetInstall() }).around(rule)

/**
 * A new process for the next PullitApp (call from @BeforeClass, which runs before it is created): the sync
 * scheduler keeps the first application's engine and user for the process, as on a device.
 */
fun freshProcess() = AppSyncScheduler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

/** Answers the activity's open document (or photo) picker with [file], as a user picking it would. */
fun pick(activity: Activity, file: File) = shadowOf(activity).run {
    receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

private fun AndroidComposeTestRule<*, *>.shows(text: String) =
    onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/**
 * From MainActivity's start to the recipe list with its tabs: accepts the privacy consent when it shows,
 * then signs up a new account and names it. An app that starts signed in (the session of an earlier test
 * in this JVM) goes straight on. Returns the e-mail signed up with, or null.
 */
fun AndroidComposeTestRule<*, *>.startSignedIn(name: String = "Ada"): String? {
    waitUntil(20_000) { shows("Agree & Continue") || shows("Sign In") || shows("Meal Plan") }
    if (shows("Agree & Continue")) {
        onNodeWithText("Agree & Continue").performClick()
        waitUntil(20_000) { shows("Sign In") || shows("Meal Plan") }
    }
    if (shows("Meal Plan")) return null
    val email = "start-${System.nanoTime()}@example.com"
    onNodeWithText("Don't have an account", substring = true).performClick()
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput("secret-pass-1")
    onNodeWithText("Sign Up").performClick()
    waitForText("What should we call you?")
    onNodeWithText("Display name").performTextInput(name)
    onNodeWithText("Continue").performClick()
    waitForText("Meal Plan")
    return email
}
