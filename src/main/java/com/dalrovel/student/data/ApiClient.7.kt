package com.dalrovel.student.data

import org.json.JSONObject

// Student-facing endpoints for guides, site content, news, policy library,
// recommendations, study planning, check-ins and toolkit calls.
// request(), listFrom(), waitRecommend() and the companion object are
// declared in the rest of the class.
class ApiClient {
    // ── Guide ─────────────────────────────────────────────────────────────────

    suspend fun guideList(category: String?, province: String?, keyword: String?): List<JSONObject> {
        val data = request("GET", "student/guide/list", query = mapOf("category" to category, "province" to province, "keyword" to keyword), auth = false)
        return listFrom(data)
    }

    suspend fun guideDetail(id: String): JSONObject {
        return request("GET", "student/guide/detail/${java.net.URLEncoder.encode(id, "UTF-8")}", auth = false)
    }

    /** 站点文案的单条详情。 */
    suspend fun siteContentDetail(kind: String, key: String, stage: String? = null): JSONObject {
        return request(
            "GET",
            "student/content/detail",
            query = mapOf("kind" to kind, "key" to key, "stage" to stage),
            auth = false,
        )
    }

    // ── 站点文案 ────────────────────────────────────────────────────────────

    /** 按 kind（可选 stage）取站点文案列表。 */
    suspend fun siteContentList(kind: String, stage: String? = null): List<JSONObject> {
        val data = request("GET", "student/content/list", query = mapOf("kind" to kind, "stage" to stage), auth = false)
        return listFrom(data)
    }

    // ── 版本检查 ─────────────────────────────────────────────────────────
    suspend fun checkAppVersion(platform: String, versionCode: Int, versionName: String): JSONObject {
        return request(
            "GET", "student/app/version/check",
            query = mapOf(
                "platform" to platform,
                "versionCode" to versionCode.toString(),
                "versionName" to versionName,
            ),
            auth = false,
        )
    }

    // ── 新闻 ────────────────────────────────────────────────────────────

    /** 原始新闻 feed 响应。 */
    suspend fun newsFeedRaw(stage: String, limit: Int = 5, category: String? = null): JSONObject {
        return request(
            "GET", "student/news/feed",
            query = mapOf("stage" to stage, "limit" to limit.toString(), "category" to category),
            auth = false,
        )
    }

    /** 新闻 feed 列表。 */
    suspend fun newsFeed(stage: String, limit: Int = 5, category: String? = null): List<JSONObject> {
        val data = newsFeedRaw(stage, limit, category)
        // 有 items 数组就取其中的对象，否则交给 listFrom
        val arr = data.optJSONArray("items") ?: return listFrom(data)
        return mutableListOf<JSONObject>().also { out ->
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { out.add(it) }
        }
    }

    suspend fun newsDetail(id: String): JSONObject {
        return request("GET", "student/news/detail/${java.net.URLEncoder.encode(id, "UTF-8")}", auth = false)
    }

    // ── 政策文库 ─────────────────────────────────────────────────────────

    /** 目录。 */
    suspend fun policyCatalog(): JSONObject {
        return request("GET", "student/policy-lib/catalog", auth = false)
    }

    /** 检索：按 stage/province/topic/keyword 过滤，每页 20 条。 */
    suspend fun policyList(stage: String?, province: String?, topic: String?, keyword: String?, page: Int = 1): JSONObject {
        return request(
            "GET", "student/policy-lib/list",
            query = mapOf(
                "stage" to stage,
                "province" to province,
                "topic" to topic,
                "keyword" to keyword,
                "page" to page.toString(),
                "size" to "20",
            ),
            auth = false,
        )
    }

    /** 单条详情。 */
    suspend fun policyDetail(docId: String): JSONObject {
        return request("GET", "student/policy-lib/detail/${java.net.URLEncoder.encode(docId, "UTF-8")}", auth = false)
    }

    // ── 推荐引擎 ─────────────────────────────────────────────────────────

    /** 个性化 feed —— 按 stage/grade/province 拉取；有 items 数组就取它，否则交给 listFrom。 */
    suspend fun recFeed(stage: String, grade: String, province: String, limit: Int = 8): List<JSONObject> {
        val data = request(
            "GET", "student/rec/feed",
            query = mapOf("stage" to stage, "grade" to grade, "province" to province, "limit" to limit.toString()),
        )
        val arr = data.optJSONArray("items") ?: return listFrom(data)
        return mutableListOf<JSONObject>().also { out ->
            for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { out.add(it) }
        }
    }

    /** 行为上报 —— 静默，失败不影响调用链。 */
    suspend fun trackEvent(eventType: String, targetType: String, targetId: String, tags: String? = null) {
        runCatching {
            val body = JSONObject()
                .put("eventType", eventType)
                .put("targetType", targetType)
                .put("targetId", targetId)
                .put("tags", tags ?: "")
            request("POST", "student/rec/track", body = body)
        }
    }

    /** 读推荐 opt-in —— 响应里没有 enabled 时视为开启。 */
    suspend fun recPref(): Boolean {
        return request("GET", "student/rec/pref").optBoolean("enabled", true)
    }

    /** 写推荐 opt-in。 */
    suspend fun setRecPref(enabled: Boolean): JSONObject {
        return request("POST", "student/rec/pref", body = JSONObject().put("enabled", enabled))
    }

    // ── 学习规划 ─────────────────────────────────────────────────────────

    /** 我的成绩历史。 */
    suspend fun studyExams(): List<JSONObject> {
        return listFrom(request("GET", "student/study/exams"))
    }

    /** 录入成绩。 */
    suspend fun saveStudyScores(body: JSONObject): JSONObject {
        return request("POST", "student/study/scores", body = body)
    }

    /** 删一次考试 —— 按 examKey。 */
    suspend fun deleteStudyExam(examKey: String): JSONObject {
        return request("POST", "student/study/exam/delete", body = JSONObject().put("examKey", examKey))
    }

    /** 考试诊断 —— 按 examKey。 */
    suspend fun studyDiagnose(examKey: String): JSONObject {
        return request("GET", "student/study/diagnose", query = mapOf("examKey" to examKey))
    }

    /** 学习计划。 */
    suspend fun studyPlan(): JSONObject {
        return request("GET", "student/study/plan")
    }

    /** 生成计划 —— body: { dailyMinutes }。 */
    suspend fun generateStudyPlan(dailyMinutes: Int): JSONObject {
        return request("POST", "student/study/plan/generate", body = JSONObject().put("dailyMinutes", dailyMinutes))
    }

    /** 勾任务完成状态 —— body: { planId, date, taskKey, done }。 */
    suspend fun studyCheckin(planId: String, date: String, taskKey: String, done: Boolean): JSONObject {
        return request(
            "POST", "student/study/checkin",
            body = JSONObject().put("planId", planId).put("date", date).put("taskKey", taskKey).put("done", done),
        )
    }

    // ── 志愿 faq ─────────────────────────────────────────────────────────

    suspend fun volunteerFaq(): JSONObject {
        // 后端路径：/student/volunteer/faqs （复数 s）
        return request("GET", "student/volunteer/faqs", auth = false)
    }

    // ── 打卡 ────────────────────────────────────────────────────────────

    suspend fun checkinToday(): JSONObject = request("GET", "student/checkin/today")

    suspend fun checkinMonth(ym: String): JSONObject =
        request("GET", "student/checkin/month", query = mapOf("ym" to ym))

    suspend fun dailyCheckin(stage: String, grade: String, lang: String): JSONObject =
        request(
            "POST", "student/checkin",
            body = org.json.JSONObject()
                .put("stage", stage)
                .put("grade", grade)
                .put("lang", lang),
        )

    // ── 通用 toolkit 调用 ────────────────────────────────────────────────
    // path 相对 student/toolkit/：例如 "five-files/generate" 会拼成 student/toolkit/five-files/generate。

    /** 通用 GET。Query 用 Map 拼。 */
    suspend fun toolkitGet(path: String, query: Map<String, String> = emptyMap()): JSONObject =
        request("GET", "student/toolkit/${path.trimStart('/')}", query = query, auth = false)

    /** 通用 POST JSON body。 */
    suspend fun toolkitPost(path: String, body: JSONObject): JSONObject =
        request("POST", "student/toolkit/${path.trimStart('/')}", body = body, auth = false)

    // ── 推荐任务 ─────────────────────────────────────────────────────────

    /** 提交推荐任务。 */
    suspend fun submitRecommend(payload: org.json.JSONObject): org.json.JSONObject =
        request("POST", "student/recommend/submit", body = payload)

    /** 查推荐进度 */
    suspend fun recommendProgress(taskId: String): org.json.JSONObject =
        request("GET", "student/recommend/progress/$taskId")

    /** 取推荐结果 */
    suspend fun recommendTaskResult(taskId: String): org.json.JSONObject =
        request("GET", "student/recommend/result/$taskId")

}
