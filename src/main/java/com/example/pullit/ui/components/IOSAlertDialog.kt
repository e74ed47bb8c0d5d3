/*
 * Shows a modal alert in a Compose Dialog: an optional centered title and message block sits above
 * a stack of full-width action rows, and each row has a thin divider above it. The caller passes
 * the dismiss callback and a list of IOSDialogAction. The function moves Cancel entries to the end
 * of that list, then picks each row's font weight and color from its style. Every row's click
 * plays a haptic tap from rememberIOSHaptic before it calls the action's own onClick. A tap on an
 * action never calls onDismissRequest, so closing after a tap is up to the action callbacks.
 */
package com.example.pullit.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.pullit.ui.theme.error
import com.example.pullit.ui.theme.IOSHaptic
import com.example.pullit.ui.theme.textSecondary
import com.example.pullit.ui.theme.interFamily
import com.example.pullit.ui.theme.rememberIOSHaptic

/**
 * iOS-style alert dialog.
 *
 * Features:
 * - Centered surface-colored card with 14dp corner radius
 * - Title 17sp Semibold + optional message 13sp Normal gray
 * - Horizontal divider above every action row
 * - Action text 17sp centered, min 44dp touch target
 * - Cancel action rendered with `Semibold`
 * - Destructive action rendered in `error` color
 * - Haptic feedback on every tap via [IOSHaptic]
 * - `usePlatformDefaultWidth = false` to override default dialog width
 *
 * @param onDismissRequest Called when the dialog is dismissed (back press / outside touch).
 * @param title Optional title text; omit for message-only layout.
 * @param message Optional message text below the title.
 * @param actions List of action buttons rendered below dividers.
 */
@Composable
fun IOSAlertDialog(
    onDismissRequest: () -> Unit,
    title: String? = null,
    message: String? = null,
    actions: List<IOSDialogAction>,
) {
    // The haptic handle is also a key of each row's remembered click lambda, so a new handle
    // rebuilds those lambdas.
    val haptic = rememberIOSHaptic()

    // Turning off the platform default width lets the fixed 270dp box below set the card width
    // instead of the system dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Dialog width fixed at 270dp
        Box(
            modifier = Modifier.widthIn(min = 270.dp, max = 270.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The clip comes before the background, so the surface color is painted inside the
            // 14dp rounded corners. In the reverse order the background would be drawn as a plain
            // rectangle.
            Column(
                modifier = Modifier
                    .width(270.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // ── Title + Message section ──
                if (title != null || message != null) {
                    // When both title and message are null this whole block is skipped, and the
                    // first action divider then sits at the card's top edge.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 20.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (title != null) {
                            Text(
                                text = title,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = TextStyle(
                                    fontFamily = interFamily,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 22.sp,
                                ),
                            )
                        }
                        if (message != null) {
                            // The 4dp gap is added only when both texts are present, so a
                            // message-only dialog has no extra space at its top.
                            if (title != null) {
                                Spacer(modifier = Modifier.height(4.dp))
                            }
                            Text(
                                text = message,
                                color = textSecondary,
                                style = TextStyle(
                                    fontFamily = interFamily,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 18.sp,
                                ),
                            )
                        }
                    }
                }

                // ── Actions section ──
                // Cancel actions are moved to the end, keeping the relative order otherwise
                val nonCancelActions = actions.filter { it.style != IOSDialogActionStyle.Cancel }
                val cancelActions = actions.filter { it.style == IOSDialogActionStyle.Cancel }
                // filter keeps the original order, so [Cancel A, Regular B, Destructive C] becomes
                // [B, C, A]. Several Cancel actions are allowed; they keep their relative order at
                // the end.
                val orderedActions = nonCancelActions + cancelActions

                orderedActions.forEach { action ->
                    // Divider before each action row
                    HorizontalDivider(
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
                    )

                    // Semibold goes to any Cancel action and to a lone action of any style. A
                    // single Regular "OK" is bold, while the rows of [Regular, Destructive] both
                    // use normal weight.
                    val isSemibold = action.style == IOSDialogActionStyle.Cancel ||
                        orderedActions.size == 1
                    val fontWeight = if (isSemibold) FontWeight.SemiBold else FontWeight.Normal

                    // This when is an expression with no else branch, so adding a new value to
                    // IOSDialogActionStyle stops compilation until a branch is added here.
                    val textColor = when (action.style) {
                        IOSDialogActionStyle.Destructive -> error
                        IOSDialogActionStyle.Regular -> MaterialTheme.colorScheme.primary
                        IOSDialogActionStyle.Cancel -> MaterialTheme.colorScheme.primary
                    }

                    // The lambda is reused across recompositions while haptic and action stay
                    // equal. The haptic plays before onClick, so it has already fired even if the
                    // callback fails.
                    val onClickWithHaptic = remember(haptic, action) {
                        {
                            haptic.tap()
                            action.onClick()
                        }
                    }

                    // clickable is applied before padding, so the whole full-width row, including
                    // the 12dp side insets, reacts to taps. The 44dp minimum height keeps the
                    // target tall even for a one-line title.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 44.dp)
                            .clickable(onClick = onClickWithHaptic)
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The title is centered and wraps within the row width less 24dp of
                        // horizontal padding. Longer titles make the row taller than 44dp.
                        Text(
                            text = action.title,
                            color = textColor,
                            style = TextStyle(
                                fontFamily = interFamily,
                                fontSize = 17.sp,
                                fontWeight = fontWeight,
                                textAlign = TextAlign.Center,
                                lineHeight = 22.sp,
                            ),
                        )
                    }
                }
            }
        }
    }
}
