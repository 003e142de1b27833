package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orders.OrdersScreen

/** 订单列表页 */
class OrdersContent(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // onNeedLogin sets loggedIn to false before goLogin, so shared login state reads
        // logged out once the login page opens.
        OrdersScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onNeedLogin = { loggedIn.value = false; goLogin(nav) },
            onNavigate = { nav.navigate(it) },
        )
    }
}
