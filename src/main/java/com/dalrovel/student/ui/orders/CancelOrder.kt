/*
 * Cancels an order, shows a toast and reloads its detail into the shared page state; an
 * unauthorized error calls onNeedLogin instead.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

internal suspend fun cancelOrder(
    api: ApiClient,
    orderId: String,
    ctx: Context,
    onNeedLogin: () -> Unit,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    order: MutableState<JSONObject?>,
) {
    try {
        api.cancelMyOrder(orderId)
        Toast.makeText(ctx, L10n.tz(ctx, "订单已取消"), Toast.LENGTH_SHORT).show()
        // Runs only after a successful cancel; any reload failure lands in error, not in a toast.
        reloadOrder(orderId, ctx, api, onNeedLogin, error, loading, order)
    } catch (e: UnauthorizedException) {
        onNeedLogin()
    } catch (e: Exception) {
        // The server's message is shown when present; the localized fallback is used only when the
        // exception has no message.
        Toast.makeText(ctx, e.message ?: L10n.tz(ctx, "取消失败"), Toast.LENGTH_SHORT).show()
    }
}
