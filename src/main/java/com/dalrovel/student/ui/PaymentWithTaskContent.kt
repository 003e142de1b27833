package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.payment.PaymentScreen

/** 支付页（带 taskId 参数）；回我的报告时，若上一页是推荐或报告则直接返回 */
class PaymentWithTaskContent(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
    private val loggedIn: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing taskId argument becomes an empty string, so PaymentScreen always receives a
        // non-null taskId.
        val taskId = entry.arguments?.getString("taskId") ?: ""
        // Back to My Reports pops when the previous route is exactly "recommend" or starts with
        // "report/". Otherwise it opens myReports and drops everything up to and including
        // "payment?taskId={taskId}" from the stack.
        PaymentScreen(
            api = api,
            onLogin = { loggedIn.value = false; goLogin(nav) },
            onBack = { nav.popBackStack() },
            onFallback = {
                val prevRoute = nav.previousBackStackEntry?.destination?.route ?: ""
                val shouldPop = prevRoute == "recommend" || prevRoute.startsWith("report/")
                if (shouldPop) nav.popBackStack()
                else nav.navigate("myReports") { popUpTo("payment?taskId={taskId}") { inclusive = true } }
            },
            onRecommend = {
                requireLogin(tokenStore, nav) { nav.navigate("recommend") { popUpTo("payment?taskId={taskId}") { inclusive = true } } }
            },
            taskId = taskId,
            onNavigate = { nav.navigate(it) },
        )
    }
}
