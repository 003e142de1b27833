/*
 * Runs one payment attempt as a suspend call. It creates a unified order through the API and
 * stores the returned order id. It then hands the order to the native WeChat or Alipay flow when
 * the channel and its parameters match, or otherwise to a pay URL. If an order id was obtained, it
 * calls pollUntilPaid, refreshEntitlement and reloadHistory in that order, and all three write
 * into the Compose states the caller supplies. The loading flag brackets the whole attempt, and
 * the status state carries every message the user sees.
 */
package com.dalrovel.student.ui.payment

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.pay.NativePay
import com.dalrovel.student.prefs.L10n

import org.json.JSONObject

/**
 * 统一支付（微信/支付宝）：创建订单 -> 拉起App -> 轮询订单 -> 刷新记录/权益。
 */
internal class PaymentOrderLauncher(
    private val context: Context,
    private val api: ApiClient,
    private val productName: String,
    private val price: Double,
    private val taskId: String,
    private val onNeedLogin: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val productId: MutableState<String>,
    private val channel: MutableState<String>,
    private val orderId: MutableState<String>,
    private val mockEnabled: MutableState<Boolean>,
    private val paid: MutableState<Boolean>,
    private val memberMode: Boolean,
    private val resumeMode: Boolean,
    private val memberTier: MutableState<String>,
    private val memberExpire: MutableState<String>,
    private val memberBenefits: MutableState<JSONObject>,
    private val freeBenefits: MutableState<JSONObject>,
    private val legacyUnlimited: MutableState<Boolean>,
    private val remainingQuota: MutableState<Int>,
    private val quotaTotal: MutableState<Int>,
    private val quotaUsed: MutableState<Int>,
    private val history: MutableState<List<HistoryRow>>,
) {
    /**
     * Must run in a coroutine. Because every step runs in sequence, the status shown at the end is
     * whatever the last step or exception handler wrote.
     */
    suspend operator fun invoke() {
        // Set before any network call so the button shows its spinner; the finally block is the
        // only place that clears it.
        loading.value = true
        status.value = L10n.t(context, "pay_creating")
        try {
            // A blank taskId is sent as null rather than as an empty string.
            val order = api.createUnifiedPayment(
                productId = productId.value,
                productName = productName,
                price = price,
                channel = channel.value,
                taskId = taskId.ifBlank { null },
            )

            // The order id goes into shared state before any payment app opens, so the later
            // polling and the UI read the same value.
            orderId.value = extractOrderId(order)
            status.value = L10n.t(context, "pay_order_created", orderId.value)

            // Native payment needs an Activity. With any other kind of context, both native
            // branches are skipped and the URL fallback is used.
            val activity = context as? Activity
            val wxParams = NativePay.extractWechatParams(order)
            val alipayOrderStr = NativePay.extractAlipayOrderStr(order)

            when {
                // Each native branch needs the channel string, its extracted parameters and an
                // Activity all at once. For example, channel "wechat" with null wxParams drops to
                // the else branch.
                channel.value == "wechat" && wxParams != null && activity != null -> {
                    val ok = NativePay.payWechat(activity, wxParams)
                    if (!ok) status.value = L10n.t(context, "pay_wx_fail")
                    else status.value = L10n.t(context, "pay_opened_wx")
                }
                channel.value == "alipay" && !alipayOrderStr.isNullOrBlank() && activity != null -> {
                    val resultStatus = NativePay.payAlipay(activity, alipayOrderStr)
                    // Only a result of "9000" shows the checking message. Any other result still
                    // shows the opened message, and polling below runs either way.
                    if (resultStatus == "9000") {
                        status.value = L10n.t(context, "pay_checking")
                    } else {
                        status.value = L10n.t(context, "pay_opened_ali")
                    }
                }
                else -> {
                    // Used when no native branch matched. It opens the order's pay URL if there is
                    // one; otherwise it shows a mock hint or a missing-parameters message,
                    // depending on mockEnabled.
                    val payUrl = extractPayUrl(order)
                    if (!payUrl.isNullOrBlank()) {
                        openPayUrl(context, payUrl)
                        status.value = L10n.t(context, "pay_opened_app")
                    } else {
                        if (mockEnabled.value) {
                            status.value = L10n.t(context, "pay_mock_hint")
                        } else {
                            status.value = L10n.t(context, "pay_no_params")
                        }
                    }
                }
            }

            // Polling and refresh run only when an order id came back; a blank id ends the attempt
            // after the status message.
            if (orderId.value.isNotBlank()) {
                pollUntilPaid(
                    context,
                    api,
                    paid,
                    status,
                    memberMode,
                    resumeMode,
                    taskId,
                    onNeedLogin,
                    memberTier,
                    memberExpire,
                    memberBenefits,
                    freeBenefits,
                    legacyUnlimited,
                    remainingQuota,
                    quotaTotal,
                    quotaUsed,
                    orderId.value
                )
                // Runs only after pollUntilPaid returns, so the entitlement and quota states are
                // refreshed once more after polling.
                refreshEntitlement(
                    memberMode,
                    api,
                    resumeMode,
                    taskId,
                    onNeedLogin,
                    paid,
                    memberTier,
                    memberExpire,
                    memberBenefits,
                    freeBenefits,
                    legacyUnlimited,
                    remainingQuota,
                    quotaTotal,
                    quotaUsed,
                )
                // The history reload comes last, after the entitlement refresh.
                reloadHistory(api, onNeedLogin, paid, context, history)
            }
        } catch (e: UnauthorizedException) {
            // The status is cleared so that no stale message stays behind the login prompt.
            status.value = ""
            onNeedLogin()
        } catch (e: Exception) {
            // Any other failure shows the exception message, or a localized generic failure text
            // when the message is null.
            status.value = e.message ?: L10n.t(context, "pay_fail")
        } finally {
            // Runs however the attempt ends, so the spinner is cleared after success and after
            // both caught exception types.
            loading.value = false
        }
    }
}
