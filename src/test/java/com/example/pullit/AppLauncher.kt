package com.example.pullit

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import com.example.pullit.stubs.StandIns
import java.io.File
import java.util.concurrent.TimeUnit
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

/**
 * The app's start: the stand-ins (stubs/) on 127.0.0.1 with the app's settings pointed at them,
 * then PullitApp and MainActivity under Robolectric with native graphics. Steps, run in order:
 *   -Dlaunch.steps="click:Accept;type:Email=me@example.com;click:Sign in;wait:2000"
 * (click by visible text or content description, type into the field that shows a label, wait in ms,
 * pick:/path/file answers the open document picker with that file, as a user picks one).
 * Prints the Compose semantics tree and the latest started activity (a share), and writes
 * target/screenshots/launch.png.
 * Not matched by Surefire's default includes, so plain `mvn test` skips it:
 *   mvn -B -q test -Dtest=AppLauncher -Dlaunch.steps="..."
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class AppLauncher {
    companion object {
        /** Before PullitApp is created: its sync and sign-in read the stand-ins' settings. */
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StandIns.ensureStarted()
    }

    @get:Rule
    val rule = mainActivityRule()

    @Test
    fun launch() {
        settle()
        System.getProperty("launch.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            println(">>> $step")
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                // A clickable node first, the first in the topmost window (an open menu or dialog covers the
                // screen), scrolled to where it is in a scrolling list.
                "click" -> rule.onAllNodes(hasText(arg, substring = true) and hasClickAction()).let { nodes ->
                    val windows = nodes.fetchSemanticsNodes().map { node -> generateSequence(node) { it.parent }.last().id }
                    windows.lastOrNull()?.let { nodes[windows.indexOf(it)] }
                }?.apply { runCatching { performScrollTo() } }?.performClick() ?: rule.onAllNodesWithText(arg, substring = true, useUnmergedTree = true).onFirstOrContentDescription(arg).performClick()
                // A long press (a recipe card's selection, a grocery row's menu): the press is held while the main
                // looper's clock, which effects on the main dispatcher wait on, and the compose test clock, which
                // gives the touch events their times, pass the long-press timeout.
                "hold" -> rule.onAllNodesWithText(arg, substring = true, useUnmergedTree = true).onFirstOrContentDescription(arg).apply {
                    performTouchInput { down(center) }
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                    rule.mainClock.advanceTimeBy(1000)
                    performTouchInput { up() }
                }
                "type" -> {
                    val (label, text) = arg.split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                    rule.onAllNodes(hasText(label, substring = true) and hasSetTextAction()).onFirst().performTextInput(text)
                }
                "wait" -> repeat((arg.toLongOrNull() ?: 1000).toInt() / 200) { Thread.sleep(200); ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }
                "pick" -> rule.runOnUiThread { pick(rule.activity, File(arg)) }
                else -> error("unknown step $step")
            }
            settle()
        }
        println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        println("Latest toast: ${ShadowToast.getTextOfLatestToast()}")
        shadowOf(rule.activity.application).peekNextStartedActivity()?.let { started ->
            val shared = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: started
            println("Latest started activity: $started ${shared.type.orEmpty()} ${shared.getStringExtra(Intent.EXTRA_TEXT).orEmpty()}")
        }
        Screens.save(Screens.draw(rule.activity), System.getProperty("launch.screenshot", "target/screenshots/launch.png"))
    }

    /**
     * Lets network calls on the stand-ins answer and the UI settle. The main looper's clock moves with
     * the time waited, so work that effects delay on the main dispatcher comes due as on a device.
     */
    private fun settle() {
        repeat(5) {
            Thread.sleep(200)
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            rule.waitForIdle()
        }
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirstOrContentDescription(text: String) =
        if (fetchSemanticsNodes().isNotEmpty()) onFirst()
        else rule.onAllNodes(androidx.compose.ui.test.hasContentDescription(text, substring = true)).onFirst()
}
