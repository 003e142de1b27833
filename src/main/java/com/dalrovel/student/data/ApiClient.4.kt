package com.dalrovel.student.data

import org.json.JSONArray
import org.json.JSONObject

// This excerpt is part of the ApiClient class. It holds the student-facing calls for
// favourite universities, majors, interest tests, stage profiles, talents, talent
// certificates, regions and real-name checks. Members used here but declared in other
// parts of the class (body, query, headers and pageSize / fields have defaults):
//   suspend fun request(method: String, path: String, body: JSONObject?, query: Map<String, String?>?, auth: Boolean, headers: Map<String, String>?): JSONObject
//   suspend fun fetchAllPages(path: String, pageSize: Int): List<JSONObject>
//   private suspend fun uploadMultipart(path: String, bytes: ByteArray, filename: String, mime: String, fields: Map<String, String>? = null): JSONObject
//   private fun pagedFrom(data: JSONObject): PagedRows
//   private fun listFrom(data: JSONObject): List<JSONObject>
//   private fun flattenNested(data: JSONObject): JSONObject
class ApiClient {

    // ===== 收藏 =====
    suspend fun removeFavoriteUniversity(universityId: String): JSONObject =
        flattenNested(request("DELETE", "student/university/favorite/$universityId", auth = true))

    suspend fun listFavoriteUniversities(): List<JSONObject> =
        listFrom(request("GET", "student/university/favorites", auth = true))

    // 将已关注高校转入志愿填报草稿。
    suspend fun draftVolunteerFromFavorites(body: JSONObject): JSONObject =
        flattenNested(request("POST", "student/university/favorites/to-volunteer", body, auth = true))

    // 专业搜索，按 majorName 或 majorCategory 过滤
    suspend fun listMajors(
        keyword: String? = null,
        pageNum: Int = 1,
        pageSize: Int = 20,
        category: String? = null,
    ): PagedRows =
        pagedFrom(
            request(
                "GET",
                "student/major/list",
                query = mapOf(
                    "pageNum" to "$pageNum",
                    "pageSize" to "$pageSize",
                    "majorName" to keyword?.trim()?.takeIf { it.isNotEmpty() },
                    "majorCategory" to category,
                ),
                auth = false,
            ),
        )

    // 拉取全部专业行（逐页拉取），避免只渲染第一批
    suspend fun allMajors(): List<JSONObject> =
        fetchAllPages("student/major/list")

    suspend fun majorDetail(id: String): JSONObject =
        flattenNested(request("GET", "student/major/$id", auth = false))

    // ===== 兴趣测试 =====
    suspend fun interestStages(): List<JSONObject> {
        val data = request("GET", "interest/stages", auth = false)
        val l = listFrom(data)
        return if (l.isNotEmpty()) l else pagedFrom(data).rows
    }

    suspend fun interestTypes(): List<JSONObject> {
        val data = request("GET", "interest/types", auth = false)
        val l = listFrom(data)
        return if (l.isNotEmpty()) l else pagedFrom(data).rows
    }

    suspend fun interestCatalog(): JSONObject = request("GET", "interest/catalog", auth = false)

    // 家长端查看孩子兴趣。
    suspend fun parentInterestView(studentId: String): JSONObject =
        request("GET", "parent/interest/child/$studentId", auth = false)

    suspend fun startInterest(stage: String, studentId: String): JSONObject =
        request(
            "POST",
            "interest/start",
            JSONObject().apply {
                put("stage", stage)
                put("studentId", studentId)
                put("testType", stage)
            },
            auth = false,
        )

    suspend fun answerInterest(recordId: String, questionId: String, answer: String) {
        request(
            "POST",
            "interest/answer",
            JSONObject().apply {
                put("recordId", recordId)
                put("questionId", questionId)
                put("answer", answer)
            },
            auth = false,
        )
    }

    suspend fun completeInterest(recordId: String): JSONObject =
        request("POST", "interest/complete/$recordId", auth = false)

    suspend fun analyzeInterest(stage: String, studentId: String, answers: JSONObject): JSONObject =
        request(
            "POST",
            "interest/analyze",
            JSONObject().apply {
                put("stage", stage)
                put("studentId", studentId)
                put("answers", answers)
            },
            auth = false,
        )

    // 根据填写的爱好标签分析兴趣。
    suspend fun analyzeInterestFromHobbies(
        studentId: String,
        hobbies: List<String>,
        stage: String = "",
    ): JSONObject = request(
        "POST",
        "interest/analyze-hobbies",
        JSONObject().apply {
            put("studentId", studentId)
            put("hobbies", JSONArray().apply { hobbies.forEach { put(it) } })
            if (stage.isNotBlank()) put("stage", stage)
        },
        auth = false,
    )

    // ===== 阶段信息维护（student/stage-profile）=====
    suspend fun stageProfileSummary(userId: String = ""): JSONObject =
        request("GET", "student/stage-profile/summary", auth = true)
    suspend fun saveStageProfile(userId: String = "", body: JSONObject): JSONObject {
        body.remove("userId"); return request("PUT", "student/stage-profile/profile", body, auth = true)
    }
    suspend fun addStageTalent(userId: String = "", body: JSONObject): JSONObject {
        body.remove("userId"); return request("POST", "student/stage-profile/talents", body, auth = true)
    }
    suspend fun deleteStageTalent(talentId: String): JSONObject =
        request("DELETE", "student/stage-profile/talents/$talentId", auth = true)

    // ===== 才艺/竞赛 回收站 =====
    suspend fun talentTrash(): JSONObject =
        request("GET", "student/stage-profile/talents/trash", auth = true)
    suspend fun restoreStageTalent(talentId: String): JSONObject =
        request("POST", "student/stage-profile/talents/$talentId/restore", auth = true)

    // ===== 才艺/竞赛 =====
    // （才艺录入本身已在 addStageTalent，走通用 student/stage-profile/talents）
    // 才艺/竞赛目录
    suspend fun talentCatalog(stage: String? = null): JSONObject =
        request("GET", "student/stage-profile/talent/catalog", query = mapOf("stage" to stage), auth = false)
    // 获奖证书
    suspend fun listTalentCertificates(): JSONObject =
        request("GET", "student/stage-profile/certificates", auth = true)
    suspend fun createTalentCertificate(body: JSONObject): JSONObject =
        request("POST", "student/stage-profile/certificates", body, auth = true)
    suspend fun updateTalentCertificate(certId: String, body: JSONObject): JSONObject =
        request("PUT", "student/stage-profile/certificates/$certId", body, auth = true)
    suspend fun deleteTalentCertificate(certId: String): JSONObject =
        request("DELETE", "student/stage-profile/certificates/$certId", auth = true)
    suspend fun restoreTalentCertificate(certId: String): JSONObject =
        request("POST", "student/stage-profile/certificates/$certId/restore", auth = true)
    suspend fun talentCertificateTrash(): JSONObject =
        request("GET", "student/stage-profile/certificates/trash", auth = true)
    suspend fun talentCertificateTypes(): JSONObject =
        request("GET", "student/stage-profile/certificates/types", auth = false)
    // 才艺分析
    suspend fun talentAnalysis(deep: Boolean = false): JSONObject =
        request(
            "GET",
            "student/stage-profile/talent/analysis",
            query = mapOf("deep" to deep.toString()),
            auth = true,
        )
    // 报考路径
    suspend fun talentPathways(stage: String? = null): JSONObject =
        request(
            "GET",
            "student/stage-profile/talent/pathways",
            query = mapOf("stage" to stage),
            auth = false,
        )
    // 清空才艺数据（需带确认字段）
    suspend fun clearTalentData(): JSONObject =
        request(
            "POST",
            "student/stage-profile/talent/data/clear",
            JSONObject().put("confirm", "清空"),
            auth = true,
        )
    // 证书文件上传
    suspend fun uploadTalentCertFile(certId: String, bytes: ByteArray, filename: String, mime: String): JSONObject =
        uploadMultipart("student/stage-profile/certificates/$certId/files", bytes, filename, mime)
    // 证书智能识别
    suspend fun recognizeTalentCertificate(bytes: ByteArray, filename: String, mime: String): JSONObject =
        uploadMultipart("student/stage-profile/certificates/recognize", bytes, filename, mime)

    // 个人信息档案
    suspend fun personalProfile(): JSONObject =
        request("GET", "student/stage-profile/personal", auth = true)

    // 地区联动查询
    suspend fun regions(province: String? = null, city: String? = null): JSONObject =
        request(
            "GET",
            "student/stage-profile/regions",
            query = mapOf("province" to province, "city" to city),
            auth = false,
        )

    // 实名认证
    suspend fun realnameStatus(): JSONObject =
        request("GET", "student/stage-profile/realname/status", auth = true)
    // OCR 识别证件（multipart，side 作为表单字段一并上传）
    suspend fun realnameOcr(side: String, bytes: ByteArray, filename: String, mime: String): JSONObject =
        uploadMultipart("student/stage-profile/realname/ocr", bytes, filename, mime, mapOf("side" to side))

}
