/*
 * Wraps the order screen's coroutine scope, API client, order id, context, login callback and
 * three Compose state holders in an object that can be called as a no-argument function. Each call
 * starts launchOrderLoad with them.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Callback that hands the captured order screen state to launchOrderLoad.
class LaunchOrderLoad(
    val scope: CoroutineScope,
    val api: ApiClient,
    val orderId: String,
    val context: Context,
    val onNeedLogin: () -> Unit,
    val error: MutableState<String>,
    val loading: MutableState<Boolean>,
    val orderState: MutableState<JSONObject?>,
) : Function0<Any?> {
    /**
     * Fields are passed in their declared order, and whatever launchOrderLoad returns comes back
     * untyped as Any?.
     */
    override fun invoke(): Any? =
        launchOrderLoad(
            scope,
            api,
            orderId,
            context,
            onNeedLogin,
            error,
            loading,
            orderState,
        )
}
