package com.example.pullit.ui.recipes

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

private class DraggingTranslationLambda(
    private val index: Int,
    private val draggingIndex: MutableState<Int?>,
    private val draggingOffset: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Only the item being dragged follows the finger; every other item stays at its laid-out
        // position.
        graphicsLayer.translationY = if (draggingIndex.value == index) draggingOffset.floatValue else 0f
    }
}
