/*
 * Packs what runRefreshingOrderAction needs, including a refreshing flag kept apart from loading,
 * into an object that can be called as a no-argument function. It holds references to the
 * MutableState holders, so each invocation works on their current values.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Callback that hands the captured order screen state to runRefreshingOrderAction.
class RefreshingOrderAction(
    val scope: CoroutineScope,
    val refreshing: MutableState<Boolean>,
    val orderId: String,
    val context: Context,
    val api: ApiClient,
    val onNeedLogin: () -> Unit,
    val error: MutableState<String>,
    val loading: MutableState<Boolean>,
    val orderState: MutableState<JSONObject?>,
) : Function0<Any?> {
    /**
     * Passes each field positionally and returns the call's result untyped.
     */
    override fun invoke(): Any? =
        runRefreshingOrderAction(
            scope,
            refreshing,
            orderId,
            context,
            api,
            onNeedLogin,
            error,
            loading,
            orderState,
        )
}
