/*
 * Runs one shared system text-to-speech engine for the whole app, with a single current utterance
 * at a time. speak and toggle create the engine on first use through ensureReady. If the engine is
 * not initialised yet, the text is parked in pendingText, and the init callback reads it aloud
 * later. A lock, a generation counter and activeUtteranceId work together so that only the latest
 * utterance can clear speakingText. UI code can observe speakingText to show which text is
 * playing.
 */
package com.dalrovel.student.speech

import android.content.Context as AndroidContext
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.dalrovel.student.prefs.AppAppearancePrefs
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 全应用共用的系统朗读：同一时间只允许一个实例播放，全文连续朗读，支持开始/停止切换。
 */
object AppSpeechManager {

    private val lock = Any()
    /**
     * The counter goes up on every speak and every stop. This gives each utterance a distinct id.
     */
    private val generation = AtomicLong(0)

    /**
     * Holds the trimmed text as the caller passed it, not the sanitized text. toggle compares
     * against it, and null means idle.
     */
    private val _speakingText = MutableStateFlow<String?>(null)
    val speakingText: StateFlow<String?> = _speakingText.asStateFlow()

    @Volatile
    private var engine: TextToSpeech? = null

    @Volatile
    private var ready: Boolean = false

    /**
     * Holds text that was requested before the engine reported ready. The init callback takes it
     * and clears it.
     */
    @Volatile
    private var pendingText: String? = null

    val isSpeaking: Boolean
        get() = _speakingText.value != null

    fun ensureReady(context: AndroidContext) {
        synchronized(lock) {
            if (engine != null) return
            val app = context.applicationContext
            // The init callback runs once. It sets ready, and on failure it drops the engine so
            // that a later call can build a new one.
            val tts = TextToSpeech(app) { status ->
                ready = status == TextToSpeech.SUCCESS
                val pending = pendingText
                pendingText = null
                if (!ready) {
                    synchronized(lock) {
                        runCatching { engine?.shutdown() }
                        engine = null
                    }
                    if (pending != null) {
                        _speakingText.value = null
                    }
                    return@TextToSpeech
                }
                AppAppearancePrefs.applyToTts(app, engine)
                // The pending text is spoken only if it is still the published text. If stop or a
                // newer request replaced it in the meantime, it is dropped.
                if (pending != null && _speakingText.value == pending) {
                    speak(app, pending)
                }
            }
            // onDone and onError both go through clearIfCurrent, so a finished or failed utterance
            // resets speakingText only if it is still the active one.
            tts.setOnUtteranceProgressListener(
                object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) = Unit

                    override fun onDone(utteranceId: String?) {
                        clearIfCurrent(utteranceId)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onError(utteranceId: String?) {
                        clearIfCurrent(utteranceId)
                    }
                },
            )
            engine = tts
        }
    }

    /** 与当前朗读文本相同则停止，否则开始朗读该文本。 */
    fun toggle(context: AndroidContext, text: String): Boolean {
        // Trimming makes "  hi " match a current "hi", so the call stops playback instead of
        // restarting it.
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return false
        if (_speakingText.value == trimmed) {
            stop()
            return false
        }
        return speak(context, trimmed)
    }

    fun speak(context: AndroidContext, text: String): Boolean {
        val clean = sanitize(text)
        if (clean.isEmpty()) return false
        ensureReady(context)
        val tts = engine ?: return false
        // The method reports true while the text is queued but not yet playing, and the UI already
        // treats it as speaking.
        if (!ready) {
            synchronized(lock) {
                pendingText = text.trim()
                _speakingText.value = text.trim()
            }
            return true
        }
        // For example, the first call gives "zyb-speech-1".
        val utteranceId = "zyb-speech-${generation.incrementAndGet()}"
        synchronized(lock) {
            runCatching { tts.stop() }
            val app = context.applicationContext
            AppAppearancePrefs.applyToTts(app, tts)
            activeUtteranceId = utteranceId
            _speakingText.value = text.trim()
        }
        val result =
            tts.speak(
                clean,
                TextToSpeech.QUEUE_FLUSH,
                null,
                utteranceId,
            )
        // An immediate ERROR result releases the state right away, because no progress callback
        // will follow.
        if (result == TextToSpeech.ERROR) {
            clearIfCurrent(utteranceId)
            return false
        }
        return true
    }

    /**
     * 朗读来源（AI 聊天气泡传 AI）。这个嵌套名会遮住 android.content.Context，
     * 所以本文件以 AndroidContext 引用后者。
     */
    enum class Context { AI }

    /** 带来源的朗读：各来源读法相同，同 speak(context, text)。 */
    fun speak(context: AndroidContext, text: String, source: Context): Boolean = speak(context, text)

    fun stop() {
        synchronized(lock) {
            // Bumping the counter and clearing activeUtteranceId means any late onDone from the
            // stopped utterance is ignored.
            generation.incrementAndGet()
            activeUtteranceId = null
            pendingText = null
            runCatching { engine?.stop() }
            _speakingText.value = null
        }
    }

    /** 音色/语速设置变更后重新应用到朗读引擎。 */
    fun reapplyVoice(context: AndroidContext) {
        ensureReady(context)
        AppAppearancePrefs.applyToTts(context.applicationContext, engine)
    }

    @Volatile
    private var activeUtteranceId: String? = null

    /**
     * A null id, or an id from an older utterance, leaves the state unchanged.
     */
    private fun clearIfCurrent(utteranceId: String?) {
        if (utteranceId == null) return
        synchronized(lock) {
            if (activeUtteranceId == utteranceId) {
                activeUtteranceId = null
                _speakingText.value = null
            }
        }
    }

    /**
     * Removes *, #, ` and > and collapses runs of whitespace, so "**Hi**\n\n# there" becomes "Hi
     * there".
     */
    private fun sanitize(text: String): String =
        text
            .replace(Regex("[*#`>]"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
}
