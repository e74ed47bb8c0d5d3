/*
 * Supplies press feedback for clickables through a modifier node. The factory creates one node per
 * interaction source. While attached, the node collects that source's interactions, fires one
 * haptic when the first press begins, and animates an alpha value that its draw pass applies to
 * the whole content through a translucent layer.
 */
package com.example.pullit.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalHapticFeedback
import kotlinx.coroutines.launch
import androidx.compose.ui.Modifier

/**
 * The app's LocalIndication: every clickable gets [IOSPressIndicationNode]'s press feedback.
 */
data object IOSPressIndication : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        IOSPressIndicationNode(interactionSource)
}

/**
 * iOS press feedback: haptic .light at PressStart, opacity dip 0.7 during the hold.
 */
private class IOSPressIndicationNode(
    private val interactionSource: InteractionSource,
) : Modifier.Node(), DrawModifierNode, CompositionLocalConsumerModifierNode {

    private val alpha = Animatable(1f)

    override fun onAttach() {
        coroutineScope.launch {
            // Counts overlapping presses so the dim holds until every press has ended; releases
            // and cancels never push the count below zero.
            var pressCount = 0
            interactionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press -> {
                        // Only the first of overlapping presses vibrates: two fingers down gives
                        // one haptic.
                        if (pressCount == 0) {
                            currentValueOf(LocalHapticFeedback)
                                .performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        }
                        pressCount++
                    }
                    is PressInteraction.Release -> pressCount = (pressCount - 1).coerceAtLeast(0)
                    is PressInteraction.Cancel -> pressCount = (pressCount - 1).coerceAtLeast(0)
                    is HoverInteraction.Enter, is HoverInteraction.Exit -> { /* ignore */ }
                }
                // Re-evaluated after every interaction, hover included, so the target follows the
                // current count: 0.7 while any press is held, 1 otherwise.
                val target = if (pressCount > 0) 0.7f else 1f
                // Launched as a child so collection keeps running. A newer animateTo on the same
                // Animatable cancels the one in progress, so a quick release reverses the dip
                // midway. Dimming takes 150 ms and restoring takes 250 ms.
                launch {
                    alpha.animateTo(target, tween(durationMillis = if (pressCount > 0) 150 else 250))
                }
            }
        }
    }

    override fun ContentDrawScope.draw() {
        val a = alpha.value
        // At near-full opacity the offscreen layer is skipped, so unpressed content draws
        // directly.
        if (a >= 0.999f) {
            drawContent()
            return
        }
        // SRC_OVER alpha composite of the whole content — matches iOS opacity-dip touch feedback.
        val paint = Paint().apply { this.alpha = a }
        drawContext.canvas.saveLayer(
            bounds = Rect(
                0f, 0f,
                size.width,
                size.height,
            ),
            paint = paint,
        )
        drawContent()
        // Restoring composites the layer using the paint's alpha, and it must pair with the
        // saveLayer above.
        drawContext.canvas.restore()
    }
}
