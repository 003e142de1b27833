package com.dalrovel.student.data

import android.content.Context
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import java.net.URLEncoder
import org.json.JSONObject

// This file shows one part of the ApiClient class: the calls for invoices, refunds,
// organisation imports, invitations, knowledge base and report sections.
// Members declared in other parts that this part uses:
//   suspend fun request(method: String, path: String, body: JSONObject?, params: Map<String, String?>?, auth: Boolean, headers: Map<String, String>?): JSONObject
//   private fun listFrom(data: JSONObject): List<JSONObject>
class ApiClient(
    private val context: Context,
    private val tokenStore: TokenStore,
) {

    // ===== 发票 =====
    suspend fun invoiceFile(invoiceId: Long): String {
        val data = request("GET", "payment/invoice/$invoiceId/file")
        // Returns an empty string when the response has no "url".
        return data.optString("url")
    }

    suspend fun applyInvoiceWithTitle(body: JSONObject): JSONObject {
        return request("POST", "payment/invoice/apply", body = body)
    }

    // ===== 发票抬头 =====
    suspend fun invoiceTitles(): List<JSONObject> {
        val data = request("GET", "payment/invoice-title/list")
        return listFrom(data)
    }

    suspend fun saveInvoiceTitle(body: JSONObject): JSONObject {
        return request("POST", "payment/invoice-title/save", body = body)
    }

    suspend fun deleteInvoiceTitle(id: Long): JSONObject {
        return request("POST", "payment/invoice-title/$id/delete", JSONObject())
    }

    suspend fun setDefaultInvoiceTitle(id: Long): JSONObject {
        return request("POST", "payment/invoice-title/$id/default", JSONObject())
    }

    // ===== 退款 =====
    suspend fun refundReasons(): List<JSONObject> {
        val data = request("GET", "payment/my/refund-requests/reasons")
        return listFrom(data)
    }

    suspend fun submitRefundRequest(
        orderId: String,
        reasonType: String,
        reason: String,
        contact: String,
    ): JSONObject {
        val body = JSONObject()
            .put("orderId", orderId)
            .put("reasonType", reasonType)
            .put("reason", reason)
            .put("contact", contact)
        return request("POST", "payment/my/refund-requests", body = body)
    }

    suspend fun withdrawRefundRequest(requestId: String): JSONObject {
        return request(
            "POST",
            "payment/my/refund-requests/${URLEncoder.encode(requestId, "UTF-8")}/withdraw",
            JSONObject(),
        )
    }

    // ===== 机构导入 =====
    suspend fun orgImportPending(): List<JSONObject> {
        val data = request("GET", "student/org-import/mine/pending", auth = true)
        return listFrom(data)
    }

    suspend fun confirmOrgImport(profileId: String): JSONObject {
        return request(
            "POST",
            "student/org-import/${URLEncoder.encode(profileId, "UTF-8")}/confirm",
            JSONObject(),
            auth = true,
        )
    }

    suspend fun rejectOrgImport(profileId: String): JSONObject {
        return request(
            "POST",
            "student/org-import/${URLEncoder.encode(profileId, "UTF-8")}/reject",
            JSONObject(),
            auth = true,
        )
    }

    // ===== 邀请 =====
    suspend fun myInvite(): JSONObject {
        // Takes the stored user id, or the phone number only when no id is stored. A blank id is
        // kept rather than falling through to the phone, and is then dropped as a parameter below.
        val uid = tokenStore.userId() ?: tokenStore.phone()
        val params = mapOf("userId" to uid?.takeIf { it.isNotBlank() })
        // Falls back to the path without the "education/" prefix when the first call fails.
        return try {
            request("GET", "education/growth/invite/mine", params = params)
        } catch (_: Exception) {
            request("GET", "growth/invite/mine", params = params)
        }
    }

    suspend fun bindInvite(code: String): JSONObject {
        val uid = tokenStore.userId() ?: tokenStore.phone()
        val body = JSONObject().put("inviteCode", code)
        if (!uid.isNullOrBlank()) body.put("userId", uid)
        return request("POST", "education/growth/invite/bind", body = body)
    }

    suspend fun trackInvite(code: String, eventType: String, inviteeUserId: String? = null): JSONObject {
        val body = JSONObject()
            .put("inviteCode", code)
            .put("eventType", eventType)
        // An explicit invitee id wins. Otherwise the stored id is used, then the phone. Blank
        // values are left out of the body.
        val uid = inviteeUserId ?: tokenStore.userId() ?: tokenStore.phone()
        if (!uid.isNullOrBlank()) body.put("inviteeUserId", uid)
        return request("POST", "education/growth/invite/track", body = body, auth = false)
    }

    // ===== 个人知识库 =====
    suspend fun knowledgeExists(): JSONObject {
        return request("GET", "knowledge/personal/exists")
    }

    suspend fun createKnowledgeBase(): JSONObject {
        return request("POST", "knowledge/personal/create", JSONObject())
    }

    suspend fun knowledgeStats(): JSONObject {
        return request("GET", "knowledge/personal/stats")
    }

    suspend fun knowledgeAdvice(question: String? = null, locale: String? = null): JSONObject {
        // A null or blank locale falls back to the app's locale code. The same value is sent under
        // both "locale" and "language".
        val lang = locale?.takeIf { it.isNotBlank() } ?: AppAppearancePrefs.locale(context).code
        // A null or blank question is replaced by the localized default text.
        val q = question?.takeIf { it.isNotBlank() } ?: L10n.t(context, "knowledge_advice_q")
        val body = JSONObject()
            .put("question", q)
            .put("locale", lang)
            .put("language", lang)
        return request("POST", "knowledge/personal/advice", body = body)
    }

    suspend fun knowledgeList(): List<JSONObject> {
        // Fetches only the first page, with at most 20 entries.
        val params = mapOf("pageNum" to "1", "pageSize" to "20")
        val data = request("GET", "knowledge/personal/list", params = params)
        return listFrom(data)
    }

    suspend fun addKnowledge(title: String, content: String): JSONObject {
        // Every note added here gets the fixed category and the "note" event type.
        val body = JSONObject().put("title", title).put("content", content)
            .put("category", "个人笔记")
            .put("eventType", "note")
        return request("POST", "knowledge/personal/add", body = body)
    }

    suspend fun searchKnowledge(query: String): List<JSONObject> {
        // Asks for at most 10 matches.
        val params = mapOf("query" to query, "limit" to "10")
        val data = request("GET", "knowledge/personal/search", params = params)
        return listFrom(data)
    }

    // ===== 报告增强 =====
    suspend fun regenerateReportSection(taskId: String, sectionKey: String, instruction: String): JSONObject {
        val body = JSONObject().put("taskId", taskId).put("sectionKey", sectionKey)
        // A blank instruction is left out of the body entirely, not sent as an empty string.
        if (instruction.isNotBlank()) body.put("instruction", instruction)
        return request("POST", "student/recommend/section/regenerate", body = body)
    }

    suspend fun backfillReportSections(taskId: String): JSONObject {
        return request("POST", "student/recommend/section/backfill", JSONObject().put("taskId", taskId))
    }

    suspend fun revertReportSection(taskId: String, sectionKey: String): JSONObject {
        return request(
            "POST",
            "student/recommend/section/revert",
            JSONObject().put("taskId", taskId).put("sectionKey", sectionKey),
        )
    }

    /** @param format 导出格式，默认 pdf。 */
    suspend fun exportRecommend(taskId: String, format: String = "pdf"): JSONObject {
        val body = JSONObject().put("taskId", taskId).put("meta", true)
        val mergedHeaders = mapOf("X-Task-Id" to taskId)
        // The task id goes in the body, the query string and the X-Task-Id header. "meta" is sent
        // as a JSON boolean in the body and as the string "true" in the query.
        return request("POST", "student/recommend/export/$format", body = body, params = mapOf("taskId" to taskId, "meta" to "true"), headers = mergedHeaders)
    }

}
