package com.dalrovel.student.data

import android.content.Context
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.io.use

/**
 * HTTP client.
 * Header: single `Authorization: Bearer <token>`.
 */
class ApiClient(
    private val context: Context,
    private val tokenStore: TokenStore,
    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .build(),
) {
    private suspend fun syncStudentStageAfterLogin() {
        // Falls back to the phone as the identifier when no user id is stored, and skips syncing
        // when neither is present.
        val uid = tokenStore.userId()?.takeIf { it.isNotBlank() }
            ?: tokenStore.phone()?.takeIf { it.isNotBlank() } ?: return
        // Failures here are swallowed so that syncing the stage never fails the login itself.
        runCatching {
            val data = stageProfileSummary(uid)
            val profile = data.optJSONObject("profile") ?: return
            val backendStage = profile.str("currentStage", "stage")
            val remark = profile.str("remark")
            // When the server profile is applied locally, nothing is pushed back.
            if (StudentStageStore.applyRemote(context, backendStage, remark)) {
                return
            }
            // Remote profile not applied: push the locally configured stage instead.
            val local = StudentStageStore.load(context)
            // A stage is only pushed if the user has finished local setup.
            if (!local.setupDone) return
            val body = JSONObject()
                .put("currentStage", StudentStageStore.apiStageCode(local.stage))
                .put("grade", StudentStageStore.gradeLabel(local.stage, local.grade)
                    .ifBlank { StudentStageStore.gradeHint(local.stage, local.age) })
                .put("remark", StudentStageStore.remarkFor(local.age, local.grade))
            saveStageProfile(uid, body)
        }
    }

    private fun persistLogin(data: JSONObject, phone: String? = null) {
        val token = data.optString("access_token").ifBlank { data.optString("token") }.ifBlank {
            data.optJSONObject("data")?.optString("access_token") ?: ""
        }
        // A login response without any token is rejected before anything is saved.
        if (token.isBlank()) throw ApiException(L10n.tz(context, "登录响应无 token"))
        val userId = data.optString("user_id").ifBlank {
            val u = data.optJSONObject("user")
            u?.optString("userId") ?: u?.optString("user_id") ?: ""
        }
        // An explicitly passed phone takes precedence over the response fields.
        val phoneVal = phone ?: data.optString("phone_number").ifBlank { data.optString("phonenumber") }
        val refresh = data.optString("refresh_token").ifBlank {
            data.optJSONObject("data")?.optString("refresh_token") ?: ""
        }
        tokenStore.save(
            token = token,
            userId = userId.ifBlank { null },
            phone = phoneVal.ifBlank { null },
            refreshToken = refresh.ifBlank { null },
        )
    }

    /** 登录后补绑本地待绑的邀请/分享码。 */
    suspend fun bindPendingInviteAfterLogin() {
        InviteShareStore.bindPendingAfterLogin(this, tokenStore, context)
    }

    suspend fun getInfo(): JSONObject = request("GET", "getInfo")

    suspend fun refreshAvatar(): String? = withContext(Dispatchers.IO) {
        val token = tokenStore.token()
        if (token.isNullOrBlank()) return@withContext null
        val req = Request.Builder()
            .url(base() + "/getInfo")
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        val avatar = runCatching {
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                val data = JSONObject(resp.body?.string().orEmpty().ifBlank { "{}" })
                val user = data.optJSONObject("user")
                    ?: data.optJSONObject("data")?.optJSONObject("user")
                // The literal text "null" is treated the same as an absent avatar.
                user?.optString("avatar")?.takeIf { it.isNotBlank() && it != "null" }
            }
        }.getOrNull() ?: return@withContext tokenStore.avatarUrl()
        // A relative path is joined to base() with exactly one slash, so "/img/a.png" becomes
        // base() + "/img/a.png".
        val full = if (avatar.startsWith("http")) avatar else "${base()}/${avatar.trimStart('/')}"
        tokenStore.saveAvatar(full)
        full
    }

    /** Reverse-geocode lng/lat — null when matched=false or no province is returned. */
    suspend fun regeo(lng: Double, lat: Double): DeviceRegion? {
        val data = request(
            "GET",
            "location/regeo",
            query = mapOf("lng" to "$lng", "lat" to "$lat"),
            authorized = false,
        )
        if (!data.optBoolean("matched", false)) return null
        val provinceShort = data.optString("provinceShort")
        if (provinceShort.isBlank()) return null
        return DeviceRegion(
            province = data.optString("province"),
            provinceShort = provinceShort,
            city = data.optString("city"),
            cityShort = data.optString("cityShort"),
        )
    }

    suspend fun listUniversities(
        keyword: String? = null,
        pageNum: Int = 1,
        pageSize: Int = 20,
        province: String? = null,
        nature: String? = null,
        level: String? = null,
    ): PagedRows {
        // A blank or whitespace-only keyword is sent as null, and the same value goes out as both
        // "name" and "keyword".
        val kw = keyword?.trim()?.takeIf { it.isNotEmpty() }
        val data = request(
            "GET",
            "student/university/list",
            query = mapOf(
                "pageNum" to "$pageNum",
                "pageSize" to "$pageSize",
                "name" to kw,
                "keyword" to kw,
                "province" to province,
                "type" to nature,
                "level" to level,
            ),
            authorized = false,
        )
        return pagedFrom(data)
    }

    suspend fun allUniversities(): List<JSONObject> =
        fetchAllPages("student/university/list")

    private suspend fun fetchAllPages(
        path: String,
        pageSize: Int = 200,
    ): List<JSONObject> {
        val rows = ArrayList<JSONObject>()
        var pageNum = 1
        // The loop is capped at 60 pages, so at most 60 × 200 = 12,000 rows are fetched even if
        // the server keeps returning full pages.
        while (pageNum <= 60) {
            val data = request(
                "GET",
                path,
                query = mapOf("pageNum" to "$pageNum", "pageSize" to "$pageSize"),
                authorized = false,
            )
            val pageRows = listFrom(data)
            rows.addAll(pageRows)
            // When the response has no "total", it defaults to this page's size, so the loop stops
            // after the first page.
            val total = data.optInt("total", pageRows.size)
            // A short page or reaching the reported total ends paging. With 450 rows and pageSize
            // 200, this stops after page 3.
            if (pageRows.size < pageSize || rows.size >= total) break
            pageNum++
        }
        return rows
    }
}
