package com.example.pullit

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import com.example.pullit.stubs.StandIns
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start: the stand-ins (stubs/) on 127.0.0.1 with the app's settings pointed at them,
 * then PullitApp and MainActivity under Robolectric with native graphics. Steps, run in order:
 *   -Dlaunch.steps="click:Accept;type:Email=me@example.com;click:Sign in;wait:2000"
 * (click by visible text or content description, type into the field that shows a label, wait in ms).
 * Prints the Compose semantics tree and writes target/screenshots/launch.png.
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
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        settle()
        System.getProperty("launch.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
            println(">>> $step")
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "click" -> rule.onAllNodesWithText(arg, substring = true, useUnmergedTree = true).onFirstOrContentDescription(arg).performClick()
                "hold" -> rule.onAllNodesWithText(arg, substring = true, useUnmergedTree = true).onFirstOrContentDescription(arg).performTouchInput { longClick() }
                "type" -> {
                    val (label, text) = arg.split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                    rule.onAllNodesWithText(label, substring = true).onFirst().performTextInput(text)
                }
                "wait" -> Thread.sleep(arg.toLongOrNull() ?: 1000)
                else -> error("unknown step $step")
            }
            settle()
        }
        println(rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE))
        Screens.save(Screens.draw(rule.activity), System.getProperty("launch.screenshot", "target/screenshots/launch.png"))
    }

    /** Lets network calls on the stand-ins answer and the UI settle. */
    private fun settle() {
        repeat(5) {
            Thread.sleep(200)
            ShadowLooper.idleMainLooper()
            rule.waitForIdle()
        }
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirstOrContentDescription(text: String) =
        if (fetchSemanticsNodes().isNotEmpty()) onFirst()
        else rule.onAllNodes(androidx.compose.ui.test.hasContentDescription(text, substring = true)).onFirst()
}
