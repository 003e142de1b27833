/*
 * Withdraws a refund request by its id, shows a toast and reloads the order named by orderId, so
 * the refund panel shows the new state. Unauthorized errors call onNeedLogin; other failures only
 * show a toast.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

internal suspend fun withdrawRefund(
    api: ApiClient,
    rid: String,
    ctx: Context,
    onNeedLogin: () -> Unit,
    orderId: String,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    order: MutableState<JSONObject?>,
) {
    try {
        api.withdrawRefundRequest(rid)
        Toast.makeText(ctx, L10n.tz(ctx, "已撤回退款申请"), Toast.LENGTH_SHORT).show()
        // rid and orderId differ: the withdraw targets the request, and the reload targets the
        // order.
        reloadOrder(orderId, ctx, api, onNeedLogin, error, loading, order)
    } catch (e: UnauthorizedException) {
        onNeedLogin()
    } catch (e: Exception) {
        Toast.makeText(ctx, e.message ?: L10n.tz(ctx, "操作失败"), Toast.LENGTH_SHORT).show()
    }
}
