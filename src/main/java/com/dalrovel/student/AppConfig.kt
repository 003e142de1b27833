/*
 * Keeps the app's settings in one private SharedPreferences file named by PREFS. Each accessor
 * opens that file afresh, so callers need only a Context. Writes use apply, so they are queued
 * rather than awaited. The stored base URL also produces the AI WebSocket address. The intro-ads
 * flag is stored with a version number, so raising INTRO_ADS_VERSION makes needsIntroAds true
 * again.
 */
package com.dalrovel.student

import android.content.Context
import com.dalrovel.student.ui.intro.INTRO_ADS_VERSION

object AppConfig {
    const val DEFAULT_BASE_URL = "https://service.example"
    const val PRIVACY_URL = "https://service.example/privacy.html"
    const val AGREEMENT_URL = "https://service.example/agreement.html"

    const val APP_BEIAN = ""

    const val PREFS = "dalrovel_student"
    const val KEY_BASE_URL = "base_url"
    const val KEY_PRIVACY_ACCEPTED = "privacy_accepted"
    const val KEY_INTRO_ADS_SEEN = "intro_ads_seen"
    const val KEY_INTRO_ADS_VERSION = "intro_ads_version"
    const val KEY_LAST_PHONE = "last_phone"
    const val KEY_TOKEN = "access_token"
    const val KEY_REFRESH_TOKEN = "refresh_token"
    const val KEY_PHONE = "phone_number"
    const val KEY_USER_ID = "user_id"

    /**
     * The base URL stored under KEY_BASE_URL, or DEFAULT_BASE_URL when none is stored.
     */
    fun baseUrl(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null) ?: DEFAULT_BASE_URL

    fun aiWebSocketUrl(context: Context): String {
        val base = baseUrl(context).trimEnd('/')
        val ws = when {
            base.startsWith("https://") -> "wss://" + base.removePrefix("https://")
            base.startsWith("http://") -> "ws://" + base.removePrefix("http://")
            else -> "wss://" + DEFAULT_BASE_URL.removePrefix("https://")
        }
        return "$ws/websocket/ai"
    }

    fun setBaseUrl(context: Context, url: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, url).apply()
    }

    fun privacyAccepted(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PRIVACY_ACCEPTED, false)

    fun setPrivacyAccepted(context: Context, accepted: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply()
    }

    fun introAdsSeen(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_INTRO_ADS_SEEN, false)

    fun introAdsVersion(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_INTRO_ADS_VERSION, 0)

    /**
     * A missing version reads as 0, so this stays true until setIntroAdsSeen(true) writes
     * INTRO_ADS_VERSION. Raising it shows the intro again to earlier viewers.
     */
    fun needsIntroAds(context: Context): Boolean =
        !introAdsSeen(context) || introAdsVersion(context) < INTRO_ADS_VERSION

    /**
     * The current INTRO_ADS_VERSION is written even when seen is false. In that case needsIntroAds
     * still returns true, because of the seen flag.
     */
    fun setIntroAdsSeen(context: Context, seen: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_INTRO_ADS_SEEN, seen)
            .putInt(KEY_INTRO_ADS_VERSION, INTRO_ADS_VERSION)
            .apply()
    }
}
