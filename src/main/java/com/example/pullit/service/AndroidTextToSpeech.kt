/*
 * Wraps the platform TextToSpeech engine behind ITextToSpeech. Calls made before init, or after
 * shutdown, find no engine and do nothing, and speak then returns false. init creates the engine,
 * applies any stored progress listener, and reports readiness later through onReady.
 */
package com.example.pullit.service

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * Android TTS. Uses media usage audio attributes so speech routes through
 * media volume/speakers.
 */
class AndroidTextToSpeech(private val context: Context) : ITextToSpeech {
    private var tts: TextToSpeech? = null
    // Kept so a listener set before init reaches the engine once it exists.
    private var progressListener: UtteranceProgressListener? = null

    override fun init(onReady: (Boolean) -> Unit) {
        tts = TextToSpeech(context.applicationContext) { status ->
            val ok = status == TextToSpeech.SUCCESS
            if (ok) {
                val attrs = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                tts?.setAudioAttributes(attrs)
            }
            onReady(ok)
        }
        // Reapplies a listener that was set before init.
        progressListener?.let { tts?.setOnUtteranceProgressListener(it) }
    }

    override fun setLanguage(locale: Locale) {
        tts?.setLanguage(locale)
    }

    override fun speak(text: String, interrupt: Boolean, utteranceId: String): Boolean {
        // QUEUE_FLUSH drops queued utterances before speaking, while QUEUE_ADD appends.
        val mode = if (interrupt) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
        // A missing engine yields null, which never equals SUCCESS, so the result is false.
        return tts?.speak(text, mode, null, utteranceId) == TextToSpeech.SUCCESS
    }

    override fun stop() {
        tts?.stop()
    }

    override fun shutdown() {
        // Errors from stopping or shutting down are swallowed, so the engine reference is still
        // cleared.
        runCatching {
            tts?.stop()
            tts?.shutdown()
        }
        tts = null
    }

    override fun setUtteranceProgressListener(listener: UtteranceProgressListener) {
        progressListener = listener
        tts?.setOnUtteranceProgressListener(listener)
    }
}
