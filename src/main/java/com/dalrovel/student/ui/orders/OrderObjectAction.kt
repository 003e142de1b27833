/*
 * Bundles one order JSON with the order screen's scope, API client, context, login callback, order
 * id and Compose state holders. The action can then be stored or passed as a no-argument function
 * and run later.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Callback that hands the order object and screen state to runOrderObjectAction.
class OrderObjectAction(
    val order: JSONObject,
    val scope: CoroutineScope,
    val api: ApiClient,
    val context: Context,
    val onNeedLogin: () -> Unit,
    val orderId: String,
    val error: MutableState<String>,
    val loading: MutableState<Boolean>,
    val orderState: MutableState<JSONObject?>,
) : Function0<Any?> {
    /**
     * Forwards every field in declaration order and returns runOrderObjectAction's result as Any?.
     */
    override fun invoke(): Any? =
        runOrderObjectAction(
            order,
            scope,
            api,
            context,
            onNeedLogin,
            orderId,
            error,
            loading,
            orderState,
        )
}
