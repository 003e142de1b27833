package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import org.json.JSONObject

/**
 * Only delegates to loadOrderDetail; the order state, named order here, is passed through
 * unchanged.
 */
internal suspend fun loadOrderAction(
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
