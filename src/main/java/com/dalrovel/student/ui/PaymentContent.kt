package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.payment.PaymentScreen

/** 支付页（无 taskId 参数） */
class PaymentContent(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
    private val loggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Same callbacks as the taskId variant. taskId is not passed here, so PaymentScreen
        // falls back to its own default. Login callbacks clear loggedIn before goLogin, and
        // Recommend is reached only through requireLogin.
        PaymentScreen(
            api = api,
            onLogin = { loggedIn.value = false; goLogin(nav) },
            onBack = { nav.popBackStack() },
            onFallback = {
                val prevRoute = nav.previousBackStackEntry?.destination?.route ?: ""
                val shouldPop = prevRoute == "recommend" || prevRoute.startsWith("report/")
                if (shouldPop) nav.popBackStack()
                else nav.navigate("myReports") { popUpTo("payment") { inclusive = true } }
            },
            onRecommend = {
                requireLogin(tokenStore, nav) { nav.navigate("recommend") { popUpTo("payment") { inclusive = true } } }
            },
            onNavigate = { nav.navigate(it) },
        )
    }
}
