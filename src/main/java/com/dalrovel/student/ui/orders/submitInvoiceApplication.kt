/*
 * Submits an invoice application built from the Compose form states, optionally saves the entered
 * title for reuse, then shows a toast and calls onDone.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

/** 提交申请：applyInvoiceWithTitle(orderId) → 勾选存常用抬头则 silent saveInvoiceTitle */
suspend fun submitInvoiceApplication(
    orderId: String, api: ApiClient, ctx: Context,
    onDone: () -> Unit, onNeedLogin: () -> Unit,
    typeState: MutableState<String>, titleState: MutableState<String>, taxNoState: MutableState<String>,
    emailState: MutableState<String>, phoneState: MutableState<String>,
    titleIdState: MutableState<Long?>, saveTitleState: MutableState<Boolean>,
    titlesState: MutableState<List<JSONObject>>,
    errState: MutableState<String>, submittingState: MutableState<Boolean>,
) {
    // submittingState is reset in finally on every path, including success and the login redirect,
    // so the submit control is always released.
    try {
        // taxNo is sent only for the "enterprise" type, trimmed and uppercased (" 91ab " becomes
        // "91AB"); other types send an empty string. titleId is added only when an existing title
        // was picked.
        api.applyInvoiceWithTitle(JSONObject().put("orderId", orderId)
            .put("invoiceType", typeState.value)
            .put("title", titleState.value.trim())
            .put("taxNo", if (typeState.value == "enterprise") taxNoState.value.trim().uppercase() else "")
            .put("email", emailState.value.trim())
            .put("phone", phoneState.value.trim())
            .put("content", "咨询服务费")
            .apply { titleIdState.value?.let { put("titleId", it) } })
        // 勾选存常用抬头时，成功后 silent saveInvoiceTitle（失败不阻断）
        if (saveTitleState.value && titleIdState.value == null && titlesState.value.size < MAX_INVOICE_TITLES) {
            // Only a newly typed title (no titleId) is saved, and only while fewer than
            // MAX_INVOICE_TITLES exist. Errors are dropped so the accepted application still
            // reports success.
            runCatching {
                api.saveInvoiceTitle(JSONObject()
                    .put("type", typeState.value)
                    .put("title", titleState.value.trim())
                    .put("taxNo", if (typeState.value == "enterprise") taxNoState.value.trim().uppercase() else "")
                    .put("email", emailState.value.trim())
                    .put("phone", phoneState.value.trim()))
            }
        }
        Toast.makeText(ctx, L10n.tz(ctx, "发票申请已提交，7 个工作日内开具"), Toast.LENGTH_LONG).show()
        onDone()
    } catch (_: UnauthorizedException) { onNeedLogin() }
    catch (e: Exception) { errState.value = e.message ?: L10n.tz(ctx, "申请失败") }
    finally { submittingState.value = false }
}
