/*
 * Wraps a speech engine and publishes whether it is speaking as a StateFlow. init should come
 * first: it registers a progress listener that sets the flag on start and clears it on done, error
 * or stop. It then starts the engine and, on success, applies the locale for the app's resolved
 * language before calling onReady. speak sets the flag as soon as the engine accepts text, and
 * stop and shutdown clear it directly.
 */
package com.example.pullit.service

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import com.example.pullit.util.AppLanguage
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TextToSpeechController(private val engine: ITextToSpeech) {

    constructor(context: Context) : this(AndroidTextToSpeech(context))

    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: StateFlow<Boolean> = _isSpeaking.asStateFlow()

    private var utteranceCounter = 0L
    private var ready = false

    fun init(onReady: () -> Unit = {}) {
        engine.setUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                _isSpeaking.value = true
            }

            override fun onDone(utteranceId: String?) {
                _isSpeaking.value = false
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {
                _isSpeaking.value = false
            }

            override fun onError(utteranceId: String?, errorCode: Int) {
                _isSpeaking.value = false
            }

            override fun onStop(utteranceId: String?, interrupted: Boolean) {
                _isSpeaking.value = false
            }
        })
        engine.init { success ->
            ready = success
            if (success) {
                runCatching {
                    // Wrapped so that a failing language change still lets onReady run.
                    engine.setLanguage(localeForAppLanguage(AppLanguage.resolved))
                }
            }
            // Runs whether initialisation succeeded or failed.
            onReady()
        }
    }

    fun setLanguage(locale: Locale) {
        engine.setLanguage(locale)
    }

    fun speak(text: String, interrupt: Boolean = true) {
        if (text.isBlank()) return
        // Pre-increment makes ids unique per controller; the first call uses "pullit-tts-1".
        val utteranceId = "pullit-tts-${++utteranceCounter}"
        val queued = engine.speak(text, interrupt, utteranceId)
        // Set now rather than waiting for onStart, so observers see true immediately.
        if (queued) {
            _isSpeaking.value = true
        }
    }

    fun stop() {
        engine.stop()
        _isSpeaking.value = false
    }

    fun shutdown() {
        runCatching {
            engine.stop()
        }
        // Kept separate from the stop call so a failing stop cannot skip releasing the engine.
        runCatching {
            engine.shutdown()
        }
        _isSpeaking.value = false
    }

    companion object {
        /**
         * Any unmatched tag falls back to English, for example "fr" gives Locale.ENGLISH.
         */
        fun localeForAppLanguage(tag: String): Locale = when (tag) {
            "en" -> Locale.ENGLISH
            "zh-Hant" -> Locale.TRADITIONAL_CHINESE
            "zh" -> Locale.SIMPLIFIED_CHINESE
            else -> Locale.ENGLISH
        }
    }
}
