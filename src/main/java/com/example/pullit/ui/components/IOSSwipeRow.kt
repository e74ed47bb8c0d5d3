/*
 * Draws a row whose content slides left over a strip of trailing action buttons when dragged
 * horizontally. While a finger is down, the live position lives in offsetX. At rest the row sits
 * at settledOffset, which is either closed (0) or fully open. One animation follows whichever of
 * the two is active and moves the content layer. Tapping an action runs it and closes the row.
 */
package com.example.pullit.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.pullit.ui.theme.IOSMotion
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Composable
fun IOSSwipeRow(
    trailingActions: List<IOSSwipeAction>,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    val actionWidth = 76.dp
    val actionWidthPx = with(LocalDensity.current) { actionWidth.toPx() }
    // Negative of the furthest the content may move left. For example, with three actions at
    // density 2, each action is 152px wide, so the row opens to -456px. An empty list gives 0, so
    // every drag is clamped to 0 and the row never opens.
    val maxOffset = actionWidthPx * trailingActions.size
    var offsetX by remember { mutableFloatStateOf(0f) }
    var settledOffset by remember { mutableFloatStateOf(0f) }
    var dragging by remember { mutableStateOf(false) }

    // The animation target is the finger position during a drag and the resting position
    // afterwards, so the snap after release is animated rather than instant.
    val targetOffset = if (dragging) offsetX else settledOffset
    val animatedOffset by animateFloatAsState(
        targetValue = targetOffset,
        animationSpec = IOSMotion.snappy(),
        label = "iosSwipeRowOffset"
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .testTag("iosSwipeRow")
    ) {
        // The action strip is declared before the content, so it is drawn underneath it.
        // matchParentSize gives each button the height of the content row.
        if (trailingActions.isNotEmpty()) {
            Row(
                modifier = Modifier.matchParentSize(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                trailingActions.forEach { action ->
                    Box(
                        modifier = Modifier
                            .width(actionWidth)
                            .fillMaxHeight()
                            .background(action.background)
                            .clickable {
                                action.onClick()
                                // The clickable is only reachable once the content has slid aside.
                                // Since no drag is active then, resetting settledOffset makes the
                                // animation target 0 and closes the row.
                                settledOffset = 0f
                            }
                            .testTag("iosSwipeAction_${action.label}"),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                            Icon(
                                imageVector = action.icon,
                                contentDescription = action.label,
                                tint = action.tint
                            )
                            Text(
                                text = action.label,
                                color = action.tint,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }
                    }
                }
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                // The layer comes before the gesture input, so the input area moves with the row
                // and the revealed actions receive their taps.
                .graphicsLayer { translationX = animatedOffset }
                .pointerInput(trailingActions) {
                    // Each drag starts from the resting position, so dragging an open row
                    // continues from -maxOffset instead of jumping back to 0. On release with
                    // maxOffset 456: -250 passes the 228 midpoint and opens to -456, while -200
                    // closes to 0. A cancelled drag always closes the row.
                    detectHorizontalDragGestures(
                        onDragStart = {
                            dragging = true
                            offsetX = settledOffset
                        },
                        onDragEnd = {
                            // Snap fully open once dragged past half of the actions' width, otherwise close
                            settledOffset = if (abs(offsetX) > maxOffset / 2f) -maxOffset else 0f
                            dragging = false
                        },
                        onDragCancel = {
                            settledOffset = 0f
                            dragging = false
                        }
                    ) { change, dragAmount ->
                        change.consume()
                        // Clamps the offset into the range -maxOffset to 0, so the content never
                        // moves right of its start. For example, -400 plus a -100 drag gives -500,
                        // which becomes -456.
                        offsetX = max(-maxOffset, min(0f, offsetX + dragAmount))
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The content is laid out in the translated Box's scope, aligned top-start, so it
            // moves together with its touch area.
            content()
        }
    }
}
