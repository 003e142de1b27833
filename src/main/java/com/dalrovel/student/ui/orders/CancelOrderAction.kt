/*
 * Cancels one order through the API, then reloads the first page of the orders list into the
 * shared Compose states. An unauthorized error calls onNeedLogin, and any other failure shows a
 * toast.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

/** 确认取消: 成功刷新并 Toast; 未授权跳登录; 其他失败 Toast. */
internal class CancelOrderAction(
    private val api: ApiClient,
    private val oid: String,
    private val ctx: Context,
    private val onNeedLogin: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val page: MutableIntState,
    private val tab: MutableState<String>,
    private val total: MutableIntState,
    private val rows: MutableState<List<JSONObject>>,
) {
    suspend fun execute() {
        try {
            api.cancelMyOrder(oid)
            Toast.makeText(ctx, L10n.tz(ctx, "订单已取消"), Toast.LENGTH_SHORT).show()
            // The reload runs only after the cancel call returns without throwing. It passes first
            // = true, so the list restarts from its first page.
            loadOrders(
                api = api, onNeedLogin = onNeedLogin, ctx = ctx,
                loading = loading, error = error, page = page, tab = tab,
                total = total, rows = rows, first = true,
            )
        } catch (e: UnauthorizedException) {
            onNeedLogin()
        } catch (e: Exception) {
            // Falls back to the localized failure text when the exception has no message.
            Toast.makeText(ctx, e.message ?: L10n.tz(ctx, "取消失败"), Toast.LENGTH_SHORT).show()
        }
    }
}
