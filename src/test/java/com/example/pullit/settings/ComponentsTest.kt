/*
 * Renders the app's iOS-style Compose components under Robolectric, with native graphics on a
 * fixed 360x640dp xhdpi screen, and drives them with clicks, swipes and long presses. The compose
 * rule runs inside componentActivityDeclared, so ComponentActivity is registered with the package
 * manager before the rule launches it. The first test builds every component in one tree. It flips
 * state held outside the composition to open the sheet and the image viewer, and logs callbacks
 * whose final order shows which handlers fired. The second test wraps a NavHost in
 * iosSwipeBackGesture and checks that only a swipe starting at the left edge pops back.
 */
package com.example.pullit.settings

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.width
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.example.pullit.ui.components.FullScreenImageViewer
import com.example.pullit.ui.components.IOSAlertDialog
import com.example.pullit.ui.components.IOSContextAction
import com.example.pullit.ui.components.IOSContextMenu
import com.example.pullit.ui.components.IOSDialogAction
import com.example.pullit.ui.components.IOSDialogActionStyle
import com.example.pullit.ui.components.IOSLargeTopBar
import com.example.pullit.ui.components.IOSListSection
import com.example.pullit.ui.components.IOSSheet
import com.example.pullit.ui.components.IOSSwipeAction
import com.example.pullit.ui.components.IOSSwipeRow
import com.example.pullit.ui.components.WithIOSOverscroll
import com.example.pullit.ui.components.iosSwipeBackGesture
import com.example.pullit.ui.theme.PullitTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class, qualifiers = "w360dp-h640dp-xhdpi")
class ComponentsTest {
    val rule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(componentActivityDeclared).around(rule)

    @Test
    fun componentsComposeAndChangeState() {
        // Each callback appends one tag, so the final assertion checks both which handlers fired
        // and in what order.
        val events = mutableListOf<String>()
        // These are declared outside setContent so the test body can flip them and trigger
        // recomposition.
        var sheetOpen by mutableStateOf(false)
        var viewerOpen by mutableStateOf(false)
        var rowTitle by mutableStateOf("Language")
        rule.setContent {
            PullitTheme {
                // The dialog starts open, so it is showing when the first click below runs.
                var dialogOpen by remember { mutableStateOf(true) }
                WithIOSOverscroll {
                    Column {
                        IOSLargeTopBar(title = "Settings")
                        IOSListSection(header = "General", footer = "Footer") {
                            IOSListRow(title = rowTitle, onClick = { events += "row" })
                        }
                        IOSSwipeRow(listOf(IOSSwipeAction("Remove", Icons.Outlined.Delete, Color.Red) { events += "swipe" })) {
                            Text("Swipe me")
                        }
                        IOSContextMenu(listOf(IOSContextAction("Pin") { events += "pin" }), onDismiss = { events += "menuClosed" }) {
                            Text("Hold me")
                        }
                    }
                }
                if (dialogOpen) {
                    IOSAlertDialog(
                        onDismissRequest = { dialogOpen = false },
                        title = "Delete?",
                        actions = listOf(
                            IOSDialogAction("Cancel", IOSDialogActionStyle.Cancel) { dialogOpen = false },
                            IOSDialogAction("Delete", IOSDialogActionStyle.Destructive) { events += "delete"; dialogOpen = false },
                        ),
                    )
                }
                if (sheetOpen) IOSSheet(onDismissRequest = { sheetOpen = false }) { Text("In the sheet") }
                if (viewerOpen) FullScreenImageViewer(model = null, onDismiss = { viewerOpen = false })
            }
        }
        // onNodeWithText matches exact text by default, so "Delete" finds the destructive button
        // and not the "Delete?" title; the click logs "delete" first and closes the dialog.
        rule.onNodeWithText("Delete").performClick()
        rule.onNodeWithText("Delete?").assertDoesNotExist()
        rule.onNodeWithText("Settings").assertExists()
        // The section header is expected to render upper-cased.
        rule.onNodeWithText("GENERAL").assertExists()
        rule.onNodeWithText("Language").performClick()
        // The section's rows recomposed alone: the first row still draws no divider above it.
        val rowTop = rule.onNodeWithText("Language").getBoundsInRoot().top
        rowTitle = "Languages"
        assertEquals(rowTop, rule.onNodeWithText("Languages").getBoundsInRoot().top)
        // A left swipe reveals the trailing action, whose test tag is built from its title
        // "Remove".
        rule.onNodeWithTag("iosSwipeRow").performTouchInput { swipeLeft() }
        rule.onNodeWithTag("iosSwipeAction_Remove").performClick()
        // The long press opens the menu; its action's tag is likewise built from the title "Pin".
        rule.onNodeWithText("Hold me").performTouchInput { longClick() }
        // The card, and so each of its full-width rows, fits the longest row instead of spanning the screen.
        assertTrue(rule.onNodeWithTag("iosContextAction_Pin").getBoundsInRoot().width < 300.dp)
        // Tapping the action is expected to log "pin" and then the menu's onDismiss "menuClosed",
        // in that order.
        rule.onNodeWithTag("iosContextAction_Pin").performClick()
        // State written from the test thread is composed before the next finder returns, because
        // finders wait for the UI to go idle.
        sheetOpen = true
        rule.onNodeWithText("In the sheet").assertExists()
        // The sheet is closed first so only the viewer's "Close" button is on screen for the next
        // lookup.
        sheetOpen = false
        viewerOpen = true
        // Even with a null model the viewer shows a "Close" button; clicking it runs onDismiss,
        // which clears viewerOpen and removes the viewer.
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Close").assertDoesNotExist()
        // "row" comes after "delete" because the dialog's button was clicked before the row.
        assertEquals(listOf("delete", "row", "swipe", "pin", "menuClosed"), events)
    }

    @Test
    fun swipeFromTheLeftEdgeGoesBack() {
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "list", modifier = Modifier.fillMaxSize().iosSwipeBackGesture(nav)) {
                composable("list") { Text("List", Modifier.fillMaxSize()) }
                composable("detail") { Text("Detail", Modifier.fillMaxSize()) }
            }
            // This navigates once after the first composition, so "list" sits under "detail" on
            // the back stack for the gesture to return to.
            androidx.compose.runtime.LaunchedEffect(Unit) { nav.navigate("detail") }
        }
        rule.onNodeWithText("Detail").assertExists()
        // A drag that starts mid-screen is left to the content.
        rule.onNodeWithText("Detail").performTouchInput { swipeRight(startX = centerX, endX = right) }
        rule.onNodeWithText("Detail").assertExists()
        // Starting 2 px inside the left edge counts as an edge swipe and pops back to "list".
        rule.onNodeWithText("Detail").performTouchInput { swipeRight(startX = left + 2f, endX = centerX) }
        rule.onNodeWithText("List").assertExists()
        rule.onNodeWithText("Detail").assertDoesNotExist()
    }
}
