package com.dalrovel.student.data

import android.content.Context
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * HTTP client for the student API: maps `{code,msg,data}` responses, carries the token
 * from [TokenStore] and retries once after a token refresh on 401.
 */
class ApiClient(
    private val context: Context,
    private val tokenStore: TokenStore,
    private val http: OkHttpClient,
) {
    /** 实名核验：姓名+身份证号。 */
    suspend fun realnameVerify(realName: String, idNo: String): JSONObject = request(
        "POST", "student/stage-profile/realname/verify",
        JSONObject().put("realName", realName).put("idNo", idNo), auth = true,
    )

    /** multipart/form-data POST（区别于 request 的 JSON 体）。 */
    private suspend fun uploadMultipart(path: String, bytes: ByteArray, filename: String, mime: String, extraFields: Map<String, String> = emptyMap()): JSONObject = withContext(Dispatchers.IO) {
        // The leading slash is trimmed so the joined URL has no double slash.
        val url = "${base()}/${path.trimStart('/')}".toHttpUrl()
        val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((k, v) in extraFields) mp.addFormDataPart(k, v)
        // A blank filename falls back to "file.bin" and a blank type to application/octet-stream,
        // so the file part always has both.
        val multipart = mp.addFormDataPart("file", filename.ifBlank { "file.bin" }, bytes.toRequestBody((mime.ifBlank { "application/octet-stream" }).toMediaType())).build()
        // Token is read on each build so the retry after a refresh carries the new one.
        fun build(): Request {
            return Request.Builder().url(url).post(multipart).apply { tokenStore.token()?.takeIf { it.isNotBlank() }?.let { header("Authorization", "Bearer $it") } }.build()
        }
        var response = http.newCall(build()).execute()
        // Retries only once, and only if a refresh succeeds. The first response is closed before
        // being replaced so its connection is released.
        if (response.code == 401 && tryRefreshToken()) { response.close(); response = http.newCall(build()).execute() }
        val text = response.body?.string().orEmpty()
        // A 401 that survives the retry drops the stored token, so later calls go out without it.
        if (response.code == 401) { tokenStore.clear(); throw UnauthorizedException(L10n.tz(context, "未登录或登录已失效")) }
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        // A 2xx body without a "code" field counts as 200, so a bare payload still passes the
        // check below.
        val code = body.optInt("code", if (response.isSuccessful) 200 else response.code)
        // Both 200 and 0 count as success. The message comes from "msg", then "message", then the
        // HTTP status.
        if (!response.isSuccessful || (code != 200 && code != 0)) throw ApiException(body.optString("msg", body.optString("message", "HTTP ${response.code}")))
        // Callers always get an object. An array is wrapped under "_list", a scalar under "value",
        // and null or missing data becomes an empty object.
        when (val data = body.opt("data")) { is JSONObject -> data; is JSONArray -> JSONObject().put("_list", data); JSONObject.NULL, null -> JSONObject(); else -> JSONObject().put("value", data) }
    }

    /** 学校列表。 */
    suspend fun listEduSchools(
        province: String? = null, city: String? = null, district: String? = null,
        stage: String? = null, keyword: String? = null,
        pageNum: Int = 1, pageSize: Int = 40, town: String? = null,
    ): PagedRows {
        val query = mapOf("province" to province, "city" to city, "district" to district, "town" to town,
            "stage" to stage, "keyword" to keyword, "pageNum" to pageNum.toString(), "pageSize" to pageSize.toString())
        return pagedFrom(request("GET", "education/school/list", query = query, auth = false))
    }

    /** 学校总数 = 省级统计中各省 schoolCount 之和。 */
    suspend fun eduSchoolTotal(stage: String? = null): Int {
        val query = mapOf("stage" to stage)
        val data = request("GET", "education/school/stats/province", query = query, auth = false)
        // A province without schoolCount adds 0, and an empty list gives a total of 0.
        return listFrom(data).sumOf { it.optInt("schoolCount", 0) }
    }

    /** 城镇下拉。 */
    suspend fun listEduTowns(province: String?, city: String?, district: String?, stage: String?): List<JSONObject> {
        val query = mapOf("province" to province, "city" to city, "district" to district, "stage" to stage)
        return pagedFrom(request("GET", "education/school/towns", query = query, auth = false)).rows
    }

    /** 学校详情。 */
    suspend fun eduSchoolDetail(id: String): JSONObject = request("GET", "education/school/$id", auth = false)

    suspend fun zhongkaoCities(): List<JSONObject> = pagedFrom(request("GET", "zhongkao/cities", auth = false)).rows

    // ---- /graduate/* --------------------------------
    suspend fun graduateProfile(): JSONObject = request("GET", "student/graduate/profile")
    suspend fun submitGraduateReport(payload: JSONObject): JSONObject = request("POST", "student/graduate/report", payload)
    suspend fun graduateProgress(taskId: String): JSONObject = request("GET", "student/graduate/progress/$taskId")
    suspend fun graduateResult(taskId: String): JSONObject = request("GET", "student/graduate/result/$taskId")
    suspend fun graduateMyReports(): List<JSONObject> = listFrom(request("GET", "student/graduate/my"))
    suspend fun regenerateGraduateSection(taskId: String, sectionKey: String, instruction: String): JSONObject =
        request("POST", "student/graduate/section/regenerate", JSONObject().put("taskId", taskId).put("sectionKey", sectionKey)
            .apply { if (instruction.isNotBlank()) put("instruction", instruction) })

    /** discipline 体系列表，按 lang 取。 */
    suspend fun disciplineSystems(lang: String): List<JSONObject> =
        listFrom(request("GET", "student/discipline/systems", query = mapOf("lang" to lang), auth = false))
}
