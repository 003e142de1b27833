package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

/** 重新拉取订单详情并刷新页面状态。 */
internal suspend fun reloadOrder(
    orderId: String,
    ctx: Context,
    api: ApiClient,
    onNeedLogin: () -> Unit,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    order: MutableState<JSONObject?>,
) {
    // Arguments pass through unchanged. Only the parameter order differs from loadOrderDetail.
    loadOrderDetail(orderId, ctx, api, onNeedLogin, error, loading, order)
}
