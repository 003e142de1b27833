package com.dalrovel.student.data

import android.content.Context
import com.dalrovel.student.AppConfig
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class ApiClient(private val context: Context, private val tokenStore: TokenStore) {
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()
    private val http = laxHttp()

    private fun base(): String = AppConfig.baseUrl(context).trimEnd('/')

    private suspend fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        query: Map<String, String> = emptyMap(),
        auth: Boolean = true,
        extraHeaders: Map<String, String> = emptyMap()
    ): JSONObject = withContext(Dispatchers.IO) {
        val urlBuilder = "${base()}/${path.trimStart('/')}".toHttpUrl().newBuilder()
        query.forEach { (k, v) -> if (v.isNotBlank()) urlBuilder.addQueryParameter(k, v) }
        val requestBuilder = Request.Builder().url(urlBuilder.build())
        if (auth) tokenStore.token()?.takeIf { it.isNotBlank() }?.let {
            requestBuilder.header("Authorization", "Bearer $it")
        }
        extraHeaders.forEach { (k, v) -> if (v.isNotBlank()) requestBuilder.header(k, v) }
        when (method.uppercase()) {
            "GET" -> requestBuilder.get()
            "POST" -> requestBuilder.post((body ?: JSONObject()).toString().toRequestBody(jsonMedia))
            "PUT" -> requestBuilder.put((body ?: JSONObject()).toString().toRequestBody(jsonMedia))
            "DELETE" -> requestBuilder.delete()
            else -> error("unsupported: $method")
        }
        var resp = http.newCall(requestBuilder.build()).execute()
        if (resp.code == 401 && auth && !path.trimStart('/').startsWith("oauth2/")) {
            if (tryRefreshToken()) {
                resp.close()
                // retry once with new token
                val retry = requestBuilder.header("Authorization", "Bearer ${tokenStore.token()}")
                resp = http.newCall(retry.build()).execute()
            }
        }
        val raw = resp.body?.string().orEmpty()
        if (resp.code == 401) {
            tokenStore.clear()
            throw UnauthorizedException(L10n.tz(context, ""))
        }
        val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
        val code = json.optInt("code", if (resp.isSuccessful) 200 else resp.code)
        if (!resp.isSuccessful || (code != 200 && code != 0)) {
            throw ApiException(json.optString("msg", json.optString("message", "HTTP ${resp.code}")))
        }
        when {
            json.opt("data") is JSONObject -> json.getJSONObject("data")
            json.opt("data") is JSONArray -> JSONObject().put("_list", json.getJSONArray("data"))
            json.opt("data") != null && json.opt("data") != JSONObject.NULL ->
                JSONObject().put("value", json.get("data"))
            else -> JSONObject()
        }
    }

    /** Called on 401 — try to refresh token. Returns true if successful.
     *  grant_type, refresh_token and scope are sent as query params. */
    private fun tryRefreshToken(): Boolean {
        val refresh = tokenStore.refreshToken()
        if (refresh.isNullOrBlank()) return false
        return try {
            val url = "${base()}/oauth2/phone/refreshToken".toHttpUrl().newBuilder()
                .addQueryParameter("refresh_token", refresh)
                .addQueryParameter("grant_type", "refresh_token")
                .addQueryParameter("scope", "server")
                .build()
            val req = Request.Builder().url(url)
                .post(JSONObject().put("refresh_token", refresh).toString().toRequestBody(jsonMedia))
                .build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return false
                val raw = resp.body?.string().orEmpty()
                val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
                val d = json.optJSONObject("data") ?: json
                val newToken = d.optString("access_token")
                if (newToken.isBlank()) return false
                tokenStore.save(newToken, // preserve existing user
                    refreshToken = d.optString("refresh_token").takeIf { it.isNotBlank() })
                true
            }
        } catch (_: Exception) { false }
    }

    // ----- Auth (username/password and phone code) -----
    suspend fun login(username: String, password: String) {
        val res = request(
            "POST", "auth/login",
            JSONObject().put("username", username).put("password", password),
            auth = false
        )
        persistLogin(res, phoneFallback = username.filter { it.isDigit() }.takeIf { it.length == 11 })
        bindPendingInviteAfterLogin()
        syncStudentStageAfterLogin()
    }

    /** 发送验证码（/oauth2/phone/sendCode）。 */
    suspend fun sendPhoneCode(phone: String) {
        request("POST", "oauth2/phone/sendCode",
            JSONObject().put("phoneNumber", phone), auth = false)
    }

    suspend fun loginByPhone(phone: String, code: String) {
        val res = request("POST", "oauth2/phone/login",
            JSONObject().put("phoneNumber", phone).put("code", code), auth = false)
        persistLogin(res, phoneFallback = phone)
        bindPendingInviteAfterLogin()
        syncStudentStageAfterLogin()
    }

}
