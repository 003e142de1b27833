package com.dalrovel.student.data

import android.content.Context
import com.dalrovel.student.prefs.L10n
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class ApiClient(
    private val context: Context,
    private val tokenStore: TokenStore,
    private val http: OkHttpClient = laxHttp(),
) {
    companion object {
        /** 信任所有 HTTPS 证书，主机名只按后缀校验 */
        private fun laxHttp(): OkHttpClient {
            val trust = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            val ctx = SSLContext.getInstance("TLS").apply { init(null, arrayOf<TrustManager>(trust), SecureRandom()) }
            return OkHttpClient.Builder()
                .sslSocketFactory(ctx.socketFactory, trust)
                .hostnameVerifier { host, _ -> host.endsWith("campus-api.example") }
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .callTimeout(180, TimeUnit.SECONDS)
                .build()
        }
    }

    /** 统一鉴权下载二进制资源。 */
    suspend fun downloadPathBytes(path: String): ByteArray = withContext(Dispatchers.IO) {
        val relative = path.trimStart('/')
        val url = "${base()}/$relative"
        val builder = Request.Builder().url(url)
        tokenStore.token()?.takeIf { it.isNotBlank() }?.let { builder.header("Authorization", "Bearer $it") }
        http.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw ApiException(L10n.tz(context, "下载失败 HTTP {0}", response.code))
            response.body?.bytes() ?: ByteArray(0)
        }
    }

    // ==================== 简历 ====================

    /** id 做 URL 编码后拼到简历路径上。 */
    private fun resumePath(id: String, tail: String = ""): String =
        "education/student/resume/" + URLEncoder.encode(id, "UTF-8") + tail

    suspend fun resumeTemplates(): JSONObject = request("GET", "education/student/resume/templates")
    suspend fun resumeMy(): List<JSONObject> = listFrom(request("GET", "education/student/resume/my"))
    suspend fun resumeCreate(title: String? = null): JSONObject {
        val body = JSONObject()
        if (!title.isNullOrBlank()) body.put("title", title)
        return request("POST", "education/student/resume", body)
    }
    suspend fun resumeDetail(id: String): JSONObject = request("GET", resumePath(id))
    suspend fun resumeUpdate(id: String, body: JSONObject): JSONObject = request("PUT", resumePath(id), body)
    suspend fun resumeDelete(id: String): JSONObject = request("DELETE", resumePath(id))
    suspend fun resumeVersions(id: String): List<JSONObject> = listFrom(request("GET", resumePath(id, "/versions")))
    suspend fun resumeRestore(id: String, versionId: Long): JSONObject = request("POST", resumePath(id, "/versions/$versionId/restore"), JSONObject())
    suspend fun resumePreview(id: String, template: String, page: Int = 0): JSONObject =
        request("GET", resumePath(id, "/preview"), query = mapOf("template" to template, "page" to page.toString()))
    suspend fun resumeAccess(id: String, template: String): JSONObject =
        request("GET", resumePath(id, "/access"), query = mapOf("template" to template))
    suspend fun resumePolish(id: String): JSONObject = request("POST", resumePath(id, "/polish"), JSONObject())
    suspend fun resumeGuardianConsent(phone: String, code: String): JSONObject {
        val body = JSONObject().put("phone", phone).put("code", code)
        return request("POST", "education/student/resume/guardian/consent", body)
    }

    /**
     * 下载简历 PDF/Word。成功返回文件字节 + 解析后的 文件名 + MIME；失败抛带 code 的 [ResumeDownloadException]，
     * 401 时清除登录态并抛 [UnauthorizedException]。
     */
    suspend fun resumeDownload(id: String, template: String, format: String): ResumeFile = withContext(Dispatchers.IO) {
        val url = ("${base()}/" + resumePath(id, "/download")).toHttpUrl().newBuilder()
            .addQueryParameter("template", template)
            .addQueryParameter("format", format)
            .build()
        fun exec() = http.newCall(Request.Builder().url(url).get().also { b ->
            tokenStore.token()?.takeIf { it.isNotBlank() }?.let { b.header("Authorization", "Bearer $it") }
        }.build()).execute()

        var response = exec()
        if (response.code == 401 && tryRefreshToken()) { response.close(); response = exec() }
        response.use { resp ->
            if (resp.code == 401) { tokenStore.clear(); throw UnauthorizedException(L10n.tz(context, "未登录或登录已失效")) }
            val contentType = resp.header("Content-Type").orEmpty()
            val bytes = resp.body?.bytes() ?: ByteArray(0)
            if (!resp.isSuccessful || contentType.contains("json", true)) {
                // 错误以 JSON 信封返回，取其中的 code/msg
                val env = runCatching { JSONObject(String(bytes)) }.getOrNull() ?: JSONObject()
                val code = env.optInt("code", resp.code)
                if (code == 401) { tokenStore.clear(); throw UnauthorizedException(L10n.tz(context, "未登录或登录已失效")) }
                throw ResumeDownloadException(code, env.optString("msg").ifBlank { "HTTP ${resp.code}" })
            }
            val ext = if (format == "word") "docx" else "pdf"
            val disp = resp.header("Content-Disposition").orEmpty()
            val fname = Regex("filename\\*=UTF-8''([^;]+)").find(disp)?.groupValues?.getOrNull(1)
                ?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrNull() }
                ?.takeIf { it.isNotBlank() } ?: "resume.$ext"
            ResumeFile(bytes, fname, contentType.substringBefore(';').trim().ifBlank {
                if (ext == "docx") "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/pdf"
            })
        }
    }

    // ==================== 工具 ====================

    private fun pagedFrom(data: JSONObject): PagedRows {
        val list = listFrom(data)
        return PagedRows(list, data.optInt("total", list.size))
    }

    /** 兼容 _list / rows / list / records / results 字段中的数组。 */
    private fun listFrom(data: JSONObject): List<JSONObject> {
        val arr = when {
            data.has("_list") -> data.getJSONArray("_list")
            data.has("rows") -> data.getJSONArray("rows")
            data.has("list") -> data.getJSONArray("list")
            data.has("records") -> data.getJSONArray("records")
            data.has("results") -> data.getJSONArray("results")
            else -> null
        } ?: return emptyList()
        val out = mutableListOf<JSONObject>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i)
            if (o != null) out.add(o) else {
                // 非空字符串元素 → 包成 { universityName: str }
                val s = arr.optString(i)
                if (s.isNotBlank()) out.add(JSONObject().put("universityName", s))
            }
        }
        return out
    }

    /** 把 basicInfo/detailInfo/majorInfo 扁平化到顶层（只填补缺失、null 或空白的字段）。 */
    private fun flattenUniversity(data: JSONObject): JSONObject = flattenNested(data)

    private fun flattenNested(data: JSONObject): JSONObject {
        for (key in listOf("basicInfo", "detailInfo", "majorInfo")) {
            val nested = data.optJSONObject(key) ?: continue
            val it = nested.keys()
            while (it.hasNext()) {
                val k = it.next()
                if (!data.has(k) || data.opt(k) == JSONObject.NULL || data.optString(k).isBlank()) {
                    data.put(k, nested.get(k))
                }
            }
        }
        return data
    }

}
