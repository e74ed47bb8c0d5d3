package com.example.pullit.service

import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/** The speech engine that [TextToSpeechController] drives; [AndroidTextToSpeech] is the device's. */
interface ITextToSpeech {
    fun init(onReady: (Boolean) -> Unit)
    fun setLanguage(locale: Locale)
    fun speak(text: String, interrupt: Boolean, utteranceId: String): Boolean
    fun stop()
    fun shutdown()
    fun setUtteranceProgressListener(listener: UtteranceProgressListener)
}
