/*
 * Wraps content in an anchor that, on a long press, grows slightly and opens a dimmed full-screen
 * popup listing the given actions as tappable rows. One remembered flag, isOpen, drives both the
 * anchor's scale animation and whether the popup is composed at all. The scrim tap, the popup's
 * dismiss request and each action tap all clear that flag and then call onDismiss. Each row shows
 * a title and an optional icon, tinted with the error color when the action is destructive, and
 * dividers separate neighboring rows.
 */
package com.example.pullit.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.example.pullit.ui.theme.IOSMotion

/**
 * Actions are shown top to bottom in list order. onDismiss runs after the menu closes, whether it
 * closed through an action or a dismissal.
 */
@Composable
fun IOSContextMenu(
    actions: List<IOSContextAction>,
    onDismiss: () -> Unit,
    content: @Composable () -> Unit
) {
    // This state is kept inside the composable and never passed out, so a caller cannot open or
    // close the menu directly. Only the long press below sets it to true.
    var isOpen by remember { mutableStateOf(false) }

    // Targets 1.05 while open and 1.0 otherwise, so the anchor grows by 5% when the menu opens and
    // returns to normal size when it closes. Both changes animate with the spec from
    // IOSMotion.snappy().
    val scale by animateFloatAsState(
        targetValue = if (isOpen) 1.05f else 1.0f,
        animationSpec = IOSMotion.snappy(),
        label = "iosContextMenuScale"
    )

    // The Unit key starts the gesture detector once and keeps it across recompositions. Its
    // long-press lambda writes through the state delegate, so it always sets the current isOpen.
    Box(
        modifier = Modifier
            .scale(scale)
            .pointerInput(Unit) { detectTapGestures(onLongPress = { isOpen = true }) }
            .testTag("iosContextMenuAnchor")
    ) {
        content()
    }

    if (isOpen) {
        // With focusable = true the popup takes focus, so a system back press reaches
        // onDismissRequest and closes the menu the same way a scrim tap does.
        Popup(
            onDismissRequest = {
                isOpen = false
                onDismiss()
            },
            properties = PopupProperties(focusable = true)
        ) {
            // A full-size scrim at 25% black that centers the card. Its clickable uses no
            // indication, so tapping outside the card closes the menu without a ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.25f))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // The flag is cleared before the callback, so the popup leaves composition
                        // even if onDismiss does nothing.
                        isOpen = false
                        onDismiss()
                    },
                contentAlignment = Alignment.Center
            ) {
                // Starts hidden and turns visible, so the fade and scale-in run as the menu opens.
                AnimatedVisibility(
                    visibleState = remember { MutableTransitionState(false) }.apply { targetState = true },
                    enter = fadeIn() + scaleIn(initialScale = 0.9f),
                    exit = fadeOut() + scaleOut(targetScale = 0.9f)
                ) {
                    // The card is at least 240dp wide. When the longest row's intrinsic width is
                    // larger, the card widens to fit that row instead.
                    Surface(
                        modifier = Modifier
                            .widthIn(min = 240.dp)
                            .testTag("iosContextMenu"),
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.surface,
                        tonalElevation = 8.dp,
                        shadowElevation = 24.dp,
                    ) {
                        // As wide as the longest row, so the full-width rows do not stretch the card
                        // to the screen's width.
                        Column(
                            modifier = Modifier.width(IntrinsicSize.Max),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // With an empty list the card has no rows and no dividers.
                            actions.forEachIndexed { index, action ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The action runs before the menu closes. If onClick
                                            // throws, the two lines below are skipped and the menu
                                            // stays open. Each row's test tag is built from its
                                            // title, so two actions with the same title get the
                                            // same tag.
                                            action.onClick()
                                            isOpen = false
                                            onDismiss()
                                        }
                                        .padding(horizontal = 16.dp, vertical = 14.dp)
                                        .testTag("iosContextAction_${action.title}"),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = action.title,
                                        color = if (action.destructive) {
                                            // Destructive actions use the error color for both the
                                            // title and the icon below, so a row's text and icon
                                            // always share one tint.
                                            MaterialTheme.colorScheme.error
                                        } else {
                                            MaterialTheme.colorScheme.onSurface
                                        },
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                    // The spacer is added only when an icon exists. SpaceBetween
                                    // then pushes the icon to the row's right edge, while a row
                                    // without an icon holds just its title at the start.
                                    action.icon?.let { item ->
                                        Spacer(Modifier.width(12.dp))
                                        Icon(
                                            imageVector = item,
                                            contentDescription = null,
                                            tint = if (action.destructive) {
                                                MaterialTheme.colorScheme.error
                                            } else {
                                                MaterialTheme.colorScheme.onSurface
                                            }
                                        )
                                    }
                                }
                                // Dividers go only between rows. For example, three actions have
                                // indices 0, 1 and 2 with lastIndex 2, so rows 0 and 1 are
                                // followed by dividers and row 2 is not, giving two dividers in
                                // all.
                                if (index != actions.lastIndex) {
                                    HorizontalDivider(
                                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
