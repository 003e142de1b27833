package com.dalrovel.student.ui.settings

import androidx.compose.runtime.DisposableEffectResult

import com.dalrovel.student.speech.AppSpeechManager

// Stops speech playback when the effect is disposed.
class SpeechStopOnDispose : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        AppSpeechManager.stop()
    }
}
