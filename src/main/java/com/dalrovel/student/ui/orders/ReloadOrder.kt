/*
 * Fetches an order's detail into the page's MutableState holders. reloadOrder just delegates to
 * loadOrderDetail, which is the refresh path after cancel and withdraw.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

/** 重新拉取订单详情并刷新页面状态。 */
internal suspend fun reloadOrder(
    orderId: String,
    ctx: Context,
    api: ApiClient,
    onNeedLogin: () -> Unit,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    order: MutableState<JSONObject?>,
) {
    loadOrderDetail(orderId, ctx, api, onNeedLogin, error, loading, order)
}

/** 拉取订单详情：与页面内 load() 同一流程，失败信息写入 error。 */
internal suspend fun loadOrderDetail(
    orderId: String,
    ctx: Context,
    api: ApiClient,
    onNeedLogin: () -> Unit,
    error: MutableState<String>,
    loading: MutableState<Boolean>,
    order: MutableState<JSONObject?>,
) {
    loading.value = true
    // The old error is cleared first. On any failure the order keeps its previous value, and an
    // unauthorized error leaves error empty.
    error.value = ""
    try {
        order.value = api.myOrder(orderId)
    } catch (e: UnauthorizedException) {
        onNeedLogin()
    } catch (e: Exception) {
        error.value = e.message ?: L10n.tz(ctx, "订单不存在")
    } finally {
        // Reset in finally so loading stops on every outcome, including the login redirect.
        loading.value = false
    }
}
