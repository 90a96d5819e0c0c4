package com.obbetix.home.gym.utils

import android.content.Context
import android.speech.tts.TextToSpeech

object AppControl {

    private var textToSpeech: TextToSpeech? = null

    /**
     * Speaks the text once a new engine reports that it is ready; says nothing while the voice is
     * muted in the sound options.
     */
    fun speak(context: Context, text: String) {
        if (Preferences.isVoiceMuted(context)) return
        textToSpeech?.shutdown()
        lateinit var engine: TextToSpeech
        engine = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
        }
        textToSpeech = engine
    }
}
