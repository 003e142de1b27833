package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orders.OrderDetailScreen
import java.net.URLDecoder

/** 订单详情页，orderId 参数需 URL 解码 */
class OrderDetailContent(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The argument is URL-decoded as UTF-8, so "a%2Fb" becomes "a/b" and "+" becomes a space.
        // A missing orderId becomes an empty string.
        val orderId = entry.arguments?.getString("orderId")?.let { URLDecoder.decode(it, "UTF-8") } ?: ""
        OrderDetailScreen(
            api = api,
            orderId = orderId,
            onBack = { nav.popBackStack() },
            onNeedLogin = { loggedIn.value = false; goLogin(nav) },
            onNavigate = { nav.navigate(it) },
        )
    }
}
