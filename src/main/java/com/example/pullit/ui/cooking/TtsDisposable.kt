/*
 * Shuts down the text-to-speech controller when the Compose DisposableEffect that returned this
 * object is disposed.
 */
package com.example.pullit.ui.cooking

import androidx.compose.runtime.DisposableEffectResult

import com.example.pullit.service.TextToSpeechController

internal class TtsDisposable(
    private val ttsController: TextToSpeechController
) : DisposableEffectResult {
    override fun dispose() {
        ttsController.shutdown()
    }
}
