/*
 * Submits a mock payment for the current order id, then passes control to pollUntilPaid along with
 * the membership and quota state holders, and finally reloads the history list. The loading flag
 * stays raised for the whole sequence. Any exception from the three calls turns into the status
 * text.
 */
package com.dalrovel.student.ui.payment

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

/** 提交模拟支付，轮询至支付完成后刷新历史记录 */
internal suspend fun mockPaymentFlow(
    client: ApiClient,
    context: Context,
    loading: MutableState<Boolean>,
    orderId: MutableState<String>,
    status: MutableState<String>,
    paid: MutableState<Boolean>,
    memberMode: Boolean,
    resumeMode: Boolean,
    taskId: String,
    onNeedLogin: () -> Unit,
    memberTier: MutableState<String>,
    memberExpire: MutableState<String>,
    memberBenefits: MutableState<JSONObject>,
    freeBenefits: MutableState<JSONObject>,
    legacyUnlimited: MutableState<Boolean>,
    remainingQuota: MutableState<Int>,
    quotaTotal: MutableState<Int>,
    quotaUsed: MutableState<Int>,
    history: MutableState<List<HistoryRow>>,
) {
    loading.value = true
    try {
        // If this call throws, the status message is never set, and neither polling nor the
        // history reload runs.
        client.mockPayment(orderId.value)
        status.value = L10n.t(context, "pay_mock_submitted")
        // The order id is read once here, so a change to orderId while polling does not affect
        // this call.
        pollUntilPaid(
            context, client, paid, status, memberMode, resumeMode, taskId, onNeedLogin,
            memberTier, memberExpire, memberBenefits, freeBenefits, legacyUnlimited,
            remainingQuota, quotaTotal, quotaUsed, orderId.value,
        )
        // The history is reloaded only after pollUntilPaid returns normally.
        reloadHistory(client, onNeedLogin, paid, context, history)
    } catch (e: Exception) {
        // A failure in any step replaces the status text, even one after "submitted" was shown. A
        // null message falls back to the localized failure text.
        status.value = e.message ?: L10n.t(context, "pay_mock_fail")
    } finally {
        // Runs on success, on error and on cancellation, so the UI is never left stuck in loading.
        loading.value = false
    }
}
