/*
 * Holds the login session in private SharedPreferences: access and refresh tokens, user id, phone,
 * avatar URL and a last-login phone. Login state is only whether the access token is non-blank.
 * clear removes the session keys but keeps the last phone, so lastPhone still returns it
 * afterwards.
 */
package com.dalrovel.student.data

import android.content.Context
import android.content.SharedPreferences

class TokenStore(private val context: Context) {
    /**
     * Fetched on every access rather than cached; the platform returns the same instance for the
     * same name.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    fun userId(): String? = prefs.getString(KEY_USER_ID, null)

    fun phone(): String? = prefs.getString(KEY_PHONE, null)

    fun refreshToken(): String? = prefs.getString(KEY_REFRESH_TOKEN, null)

    /** 上次登录成功的手机号（logout 后保留）。 */
    fun lastPhone(): String = prefs.getString(KEY_LAST_PHONE, null) ?: phone().orEmpty()

    fun isLoggedIn(): Boolean = !token().isNullOrBlank()

    /** 用户头像 URL；空串视为未设置。 */
    fun avatarUrl(): String? = prefs.getString(KEY_AVATAR, null)?.takeIf { it.isNotBlank() }

    fun saveAvatar(url: String?) {
        prefs.edit().apply {
            if (url.isNullOrBlank()) remove(KEY_AVATAR) else putString(KEY_AVATAR, url)
        }.apply()
    }

    fun save(
        token: String,
        userId: String? = null,
        phone: String? = null,
        refreshToken: String? = null
    ) {
        // The access token is always overwritten, but blank optional values are skipped, so those
        // keys keep their earlier stored values rather than being cleared.
        prefs.edit().apply {
            putString(KEY_ACCESS_TOKEN, token)
            if (!refreshToken.isNullOrBlank()) putString(KEY_REFRESH_TOKEN, refreshToken)
            if (!userId.isNullOrBlank()) putString(KEY_USER_ID, userId)
            if (!phone.isNullOrBlank()) {
                putString(KEY_PHONE, phone)
                putString(KEY_LAST_PHONE, phone)
            }
        }.apply()
    }

    fun clear() {
        prefs.edit()
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_USER_ID)
            .remove(KEY_PHONE)
            .remove(KEY_AVATAR)
            .apply()
    }

    private companion object {
        private const val PREFS_NAME = "dalrovel_student"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_PHONE = "phone_number"
        @Deprecated("")
        const val KEY_AVATAR = "user_avatar"
        private const val KEY_LAST_PHONE = "last_phone"
    }
}
