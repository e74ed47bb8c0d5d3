package com.example.pullit.ui.theme

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Haptic vocabulary mirroring iOS's UIImpactFeedbackGenerator / UISelectionFeedbackGenerator.
 */
class IOSHaptic(private val fb: HapticFeedback) {
    /** Light tactile confirmation. Use for button taps, toggles, list-item taps. */
    fun tap() = fb.performHapticFeedback(HapticFeedbackType.TextHandleMove)

    /** Selection feel. Use for picker/segmented-control changes, tab switches. */
    fun selection() = fb.performHapticFeedback(HapticFeedbackType.TextHandleMove)

    /** Light impact — small UI events like toasts, gentle problems. */
    fun impact() = fb.performHapticFeedback(HapticFeedbackType.LongPress)
}
