/*
 * Stores four appearance and speech settings (UI language, theme, TTS voice option, speech rate)
 * as code strings in one private SharedPreferences file, and configures a TextToSpeech engine from
 * them. Each enum turns a stored code back into an entry through a companion fromCode that trims
 * the code, matches it case-insensitively and falls back to a default entry, so missing or unknown
 * values never make a read fail. The getters and setters round-trip those codes. applyToTts,
 * previewSample, resolveSpeakLocale and resolveVoiceHint each resolve AUTO the same way: they use
 * the saved UI language and a female hint. applyToTts sets language, rate and pitch first, and
 * only then asks pickVoice for a matching engine voice.
 */
package com.dalrovel.student.prefs

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import java.util.Locale

/**
 * Android 端外观/语音偏好：
 * - 语言（ui_locale）：简中 / 繁中 / 英 / 日 / 韩
 * - 主题（ui_theme）：system / light / dark / brand / high-contrast
 * - TTS 音色（tts_voice）：各语种音色选项 + AUTO（按 UI 语言）
 * - TTS 语速（tts_rate）：SLOW / NORMAL / FAST
 */
object AppAppearancePrefs {
    /**
     * Name of the preferences file that holds all four keys below; if it changes, every getter
     * returns its default.
     */
    private const val PREF = "zyb_app_appearance"
    private const val KEY_LOCALE = "ui_locale"
    private const val KEY_THEME = "ui_theme"
    private const val KEY_TTS_VOICE = "tts_voice"
    private const val KEY_TTS_RATE = "tts_rate"

    enum class UiLocale(val code: String, val labelZh: String, val labelEn: String) {
        ZH_CN("zh-CN", "简体中文", "Simplified Chinese"),
        ZH_TW("zh-TW", "繁體中文", "Traditional Chinese"),
        EN("en", "English", "English"),
        JA("ja", "日本語", "Japanese"),
        KO("ko", "한국어", "Korean"),
        ;

        companion object {
            /**
             * Trims and compares case-insensitively, so " ZH-cn " resolves to ZH_CN; null, blank
             * or unknown codes fall back to ZH_CN.
             */
            fun fromCode(raw: String?): UiLocale {
                val c = raw?.trim().orEmpty()
                return entries.firstOrNull { it.code.equals(c, ignoreCase = true) } ?: ZH_CN
            }
        }

        /** 给 [TextToSpeech] 用的 Locale */
        fun toJavaLocale(): Locale = when (this) {
            // SIMPLIFIED_CHINESE is zh_CN and TRADITIONAL_CHINESE is zh_TW, so the country part
            // later steers pickVoice's country filter and previewSample's TW check.
            ZH_CN -> Locale.SIMPLIFIED_CHINESE
            ZH_TW -> Locale.TRADITIONAL_CHINESE
            EN -> Locale.US
            JA -> Locale.JAPAN
            KO -> Locale.KOREA
        }
    }

    /**
     * Codes are persisted verbatim, so renaming one (for example "high-contrast") makes values
     * already saved parse back to SYSTEM.
     */
    enum class UiTheme(val code: String, val labelZh: String, val labelEn: String) {
        SYSTEM("system", "跟随系统", "System"),
        LIGHT("light", "浅色", "Light"),
        DARK("dark", "深色", "Dark"),
        BRAND("brand", "品牌青绿", "Brand Teal"),
        HIGH_CONTRAST("high-contrast", "高对比无障碍", "High contrast"),
        ;

        companion object {
            fun fromCode(raw: String?): UiTheme {
                val c = raw?.trim().orEmpty()
                return entries.firstOrNull { it.code.equals(c, ignoreCase = true) } ?: SYSTEM
            }
        }
    }

    /**
     * 音色选项 + AUTO（按当前 UI 语言自动匹配同语种音色）。
     * [locale] / [hint] 用于驱动 [TextToSpeech.setLanguage] + 性别/童声 hint。
     */
    enum class TtsVoiceOption(
        val code: String,
        val labelZh: String,
        val labelEn: String,
        val locale: Locale,
        val hint: VoiceHint,
    ) {
        /**
         * The resolving methods in this object never read AUTO's own locale and hint; they
         * substitute the UI language and FEMALE instead.
         */
        AUTO("auto", "自动（跟界面语言）", "Auto (follow UI)", Locale.SIMPLIFIED_CHINESE, VoiceHint.FEMALE),
        ZH_CN_FEMALE("zh_cn_female", "普通话 · 女声", "Mandarin · Female", Locale.SIMPLIFIED_CHINESE, VoiceHint.FEMALE),
        ZH_CN_MALE("zh_cn_male", "普通话 · 男声", "Mandarin · Male", Locale.SIMPLIFIED_CHINESE, VoiceHint.MALE),
        ZH_CN_CHILD("zh_cn_child", "普通话 · 童趣", "Mandarin · Child", Locale.SIMPLIFIED_CHINESE, VoiceHint.CHILD),
        ZH_TW_FEMALE("zh_tw_female", "國語繁體 · 女声", "Traditional Chinese · Female", Locale.TRADITIONAL_CHINESE, VoiceHint.FEMALE),
        EN_US_FEMALE("en_us_female", "English · Female", "English · Female", Locale.US, VoiceHint.FEMALE),
        EN_US_MALE("en_us_male", "English · Male", "English · Male", Locale.US, VoiceHint.MALE),
        JA_FEMALE("ja_female", "日本語 · 女声", "Japanese · Female", Locale.JAPAN, VoiceHint.FEMALE),
        KO_FEMALE("ko_female", "한국어 · 女声", "Korean · Female", Locale.KOREA, VoiceHint.FEMALE),
        ;

        companion object {
            fun fromCode(raw: String?): TtsVoiceOption {
                val c = raw?.trim().orEmpty()
                return entries.firstOrNull { it.code.equals(c, ignoreCase = true) } ?: AUTO
            }
        }
    }

    /** TTS 语速档位 */
    enum class TtsRate(val code: String, val factor: Float, val labelZh: String, val labelEn: String) {
        /**
         * factor goes straight to TextToSpeech.setSpeechRate, where 1.0 is the engine's normal
         * rate; SLOW is 15% slower and FAST 15% faster.
         */
        SLOW("slow", 0.85f, "较慢", "Slow"),
        NORMAL("normal", 1.0f, "标准", "Normal"),
        FAST("fast", 1.15f, "较快", "Fast"),
        ;

        companion object {
            fun fromCode(raw: String?): TtsRate {
                val c = raw?.trim().orEmpty()
                return entries.firstOrNull { it.code.equals(c, ignoreCase = true) } ?: NORMAL
            }
        }
    }

    /**
     * Chooses the pitch in applyToTts and the token list in pickVoice.
     */
    enum class VoiceHint { FEMALE, MALE, CHILD }

    /**
     * Goes through applicationContext, so any Context passed in reaches the same file.
     */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    /**
     * The getString default only covers a missing key; a stored but unknown code is mapped to the
     * same default by fromCode.
     */
    fun locale(ctx: Context): UiLocale = UiLocale.fromCode(prefs(ctx).getString(KEY_LOCALE, UiLocale.ZH_CN.code))

    fun theme(ctx: Context): UiTheme = UiTheme.fromCode(prefs(ctx).getString(KEY_THEME, UiTheme.SYSTEM.code))

    fun ttsVoice(ctx: Context): TtsVoiceOption =
        TtsVoiceOption.fromCode(prefs(ctx).getString(KEY_TTS_VOICE, TtsVoiceOption.AUTO.code))

    fun ttsRate(ctx: Context): TtsRate =
        TtsRate.fromCode(prefs(ctx).getString(KEY_TTS_RATE, TtsRate.NORMAL.code))

    /**
     * apply() writes to disk asynchronously but updates the in-memory values at once, so an
     * immediate locale() call sees the new value.
     */
    fun setLocale(ctx: Context, value: UiLocale) {
        prefs(ctx).edit().putString(KEY_LOCALE, value.code).apply()
    }

    fun setTheme(ctx: Context, value: UiTheme) {
        prefs(ctx).edit().putString(KEY_THEME, value.code).apply()
    }

    fun setTtsVoice(ctx: Context, value: TtsVoiceOption) {
        prefs(ctx).edit().putString(KEY_TTS_VOICE, value.code).apply()
    }

    fun setTtsRate(ctx: Context, value: TtsRate) {
        prefs(ctx).edit().putString(KEY_TTS_RATE, value.code).apply()
    }

    /**
     * 将当前 [ttsVoice]（含 AUTO）+ [locale] + [TtsRate] 应用到 [TextToSpeech]。
     * 失败兜底（语言包缺失）静默回落，不抛异常。
     *
     * @return 实际选用的 voice 名称；未选中 voice 时为空串
     */
    fun applyToTts(ctx: Context, engine: TextToSpeech?): String {
        // A null engine returns the same empty string as "no voice matched", so callers cannot
        // tell the two cases apart.
        if (engine == null) return ""
        val resolvedOption = ttsVoice(ctx)
        // AUTO：跟随 UI 语言，默认女声
        val resolvedLocale: Locale = if (resolvedOption == TtsVoiceOption.AUTO) {
            locale(ctx).toJavaLocale()
        } else {
            resolvedOption.locale
        }
        val hint: VoiceHint = if (resolvedOption == TtsVoiceOption.AUTO) {
            VoiceHint.FEMALE
        } else {
            resolvedOption.hint
        }

        // If setLanguage throws, the result counts as LANG_NOT_SUPPORTED, which also triggers the
        // retry below.
        val langResult = runCatching { engine.setLanguage(resolvedLocale) }.getOrDefault(TextToSpeech.LANG_NOT_SUPPORTED)
        // The retry uses the bare language, so zh_TW becomes zh; the retry's own result is
        // ignored.
        if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            // 语言包缺失兜底：用同语种语言码不带国家
            runCatching { engine.setLanguage(Locale(resolvedLocale.language)) }
        }

        // Rate and pitch are set whatever the language outcome was.
        engine.setSpeechRate(ttsRate(ctx).factor)
        // 性别/童声通过 pitch 做最小化偏置
        val pitch = when (hint) {
            // Pitch 1.0 is the engine's normal; female is raised slightly, male lowered to 0.82
            // and child raised highest.
            VoiceHint.FEMALE -> 1.08f
            VoiceHint.MALE -> 0.82f
            VoiceHint.CHILD -> 1.28f
        }
        engine.setPitch(pitch)

        // 尝试选一个匹配性别 + 语言前缀的 voice；需要网络的 voice 排除
        val matched = pickVoice(engine, resolvedLocale, hint)
        // If assigning the voice throws, the error is swallowed and the name is still returned.
        if (matched != null) {
            runCatching { engine.voice = matched }
            // Falls back to Voice.toString() when the name is blank.
            return matched.name.ifBlank { matched.toString() }
        }
        return ""
    }

    /**
     * 当前选项下用于"试听"的样例文本（按播报语种）。
     * 给「语音设置」试听按钮使用。
     */
    fun previewSample(ctx: Context): String {
        // Branches on the resolved speaking locale, not the UI language, so JA_FEMALE previews
        // Japanese text even under a Chinese UI.
        val loc = resolveSpeakLocale(ctx)
        return when {
            loc.language.equals("en", ignoreCase = true) ->
                "Hello, I am Dalrovel assistant. This is the selected voice."
            loc.language.equals("ja", ignoreCase = true) ->
                "こんにちは。智願宝アシスタントです。選択した音声で読み上げています。"
            loc.language.equals("ko", ignoreCase = true) ->
                "안녕하세요. 지원바오 도우미입니다. 선택한 음성으로 읽어 드립니다."
            // zh_TW matches on its country; the "Hant" test covers locales whose string form
            // carries a script tag. Every other locale, zh_CN included, gets the simplified
            // sample.
            loc.country.equals("TW", ignoreCase = true) ||
                loc.toString().contains("Hant", ignoreCase = true) ->
                "你好，我是智願寶助手。已切換到目前播報語音。"
            else ->
                "你好，我是智愿宝助手。已切换到当前播报语音。"
        }
    }

    /** 解析当前选项实际使用的 Locale（含 AUTO 兜底） */
    fun resolveSpeakLocale(ctx: Context): Locale {
        // Mirrors the AUTO resolution inside applyToTts; both must change together for preview and
        // playback to agree.
        val opt = ttsVoice(ctx)
        return if (opt == TtsVoiceOption.AUTO) locale(ctx).toJavaLocale() else opt.locale
    }

    /** 解析当前选项的 voice hint（含 AUTO 兜底） */
    fun resolveVoiceHint(ctx: Context): VoiceHint {
        val opt = ttsVoice(ctx)
        return if (opt == TtsVoiceOption.AUTO) VoiceHint.FEMALE else opt.hint
    }

    private fun pickVoice(engine: TextToSpeech, locale: Locale, hint: VoiceHint): Voice? {
        // Whether engine.voices throws or returns null, the result is an empty list, so pickVoice
        // returns null.
        val all = runCatching { engine.voices }.getOrNull()?.toList().orEmpty()
        if (all.isEmpty()) return null

        // 筛选出与语言前缀匹配的本地 voice（非 network required）
        val candidates = all.filter { v ->
            if (v.isNetworkConnectionRequired) return@filter false
            // 必须有 locale 且语言前缀与目标一致
            val vl = v.locale ?: return@filter false
            // Language must match, and country must match only when both sides have one: a zh_CN
            // target accepts zh_CN and a country-less zh voice but rejects zh_TW.
            vl.language.equals(locale.language, ignoreCase = true) &&
                (locale.country.isBlank() || vl.country.isBlank() || vl.country.equals(locale.country, ignoreCase = true))
        }.sortedBy { it.name }

        // 弱匹配兜底：本地可用 voice（不要求 locale 匹配）
        val pool = if (candidates.isNotEmpty()) candidates
        else all.filter { !it.isNetworkConnectionRequired }.sortedBy { it.name }
        // Empty only when every voice needs a network connection.
        if (pool.isEmpty()) return null

        // Name, locale and toString are joined in lower case so that a token can hit any of them.
        val lower = pool.map { v ->
            val haystack = (v.name + " " + v.locale + " " + v.toString()).lowercase()
            Pair(v, haystack)
        }

        // 按 voice 名称 / locale / 描述中的关键词匹配性别或童声倾向：
        // - 女声倾向：含 "female" / "woman" / "xiaoyan" / "tingting" / "ccc" 等
        // - 男声倾向：含 "male" / "man" / "yunxi" / "ccd" / "cae" 等
        // - 童声倾向：含 "child" / "kid" / "xiaoqi" / "junior" 等
        val femaleTokens = listOf("female", "woman", "girl", "女", "xiaoyan", "xiaoxiao", "xiaomei", "tingting", "ting-ting", "mei-jia", "sin-ji", "samantha", "kyoko", "anna", "caf", "ccc", "neural2")
        val maleTokens = listOf("male", "man", "boy", "男", "xiaofeng", "yunxi", "yunyang", "kangkang", "daniel", "alex", "tom", "david", "ccd", "cae")
        val childTokens = listOf("child", "kid", "童", "bright", "cute", "xiaoqi", "cute", "junior")

        // Only the hint's own list is searched; a voice matching another hint's tokens is not
        // preferred or excluded except by the MALE rule below.
        val tokens = when (hint) {
            VoiceHint.FEMALE -> femaleTokens
            VoiceHint.MALE -> maleTokens
            VoiceHint.CHILD -> childTokens
        }
        // Pool order (sorted by name), not token order, decides the winner: the first voice whose
        // text contains any token of the hint is taken (for MALE, voices naming "female" or
        // "woman" are skipped).
        val matched = lower.firstOrNull { (_, hay) ->
            tokens.any { hay.contains(it) } &&
                (hint != VoiceHint.MALE || listOf("female", "woman").none { hay.contains(it) })
        }?.first
        if (matched != null) return matched

        // 完全无匹配时兜底：单 voice 用它；多 voice 按名字排序后女声取首个、男声取末个、童声取中间
        if (pool.size == 1) return pool.first()
        return when (hint) {
            VoiceHint.FEMALE -> pool.first()
            VoiceHint.MALE -> pool.last()
            // With four voices, size / 2 = 2 selects the upper of the two middle entries.
            VoiceHint.CHILD -> pool[pool.size / 2]
        }
    }
}
