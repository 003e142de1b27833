/*
 * Stops app speech when the enclosing DisposableEffect is disposed.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.runtime.DisposableEffectResult
import com.dalrovel.student.speech.AppSpeechManager

class SpeechStopEffect : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or restarts with new keys.
     */
    override fun dispose() {
        AppSpeechManager.stop()
    }
}
