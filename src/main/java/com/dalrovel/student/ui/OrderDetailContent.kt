package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orders.OrderDetailScreen

/** 订单详情页，orderId 参数已由导航解码 */
class OrderDetailContent(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Navigation has already decoded the argument, so "a%2Fb" arrives as "a/b". A missing
        // orderId becomes an empty string.
        val orderId = entry.arguments?.getString("orderId") ?: ""
        OrderDetailScreen(
            api = api,
            orderId = orderId,
            onBack = { nav.popBackStack() },
            onNeedLogin = { loggedIn.value = false; goLogin(nav) },
            onNavigate = { nav.navigate(it) },
        )
    }
}
