/*
 * Binds the payment destination to PaymentScreen. It reads taskId, productId and scene from the
 * back-stack entry, using an empty string for any that are missing, and turns each screen callback
 * into a NavHostController action. The callbacks that move forward pass popUpTo on the payment
 * route pattern with inclusive set, so the payment entry is removed and Back from the next page
 * does not return to it.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.payment.PaymentScreen

/**
 * 付款页路由。
 *
 * route URL 模式：payment?taskId={taskId}&productId={productId}&scene={scene}
 *  - 缺省的参数按空字符串处理
 */
internal class PaymentRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // An absent arguments bundle and an absent key both give an empty string, so PaymentScreen
        // always receives non-null values.
        val taskId = entry.arguments?.getString("taskId") ?: ""
        val productId = entry.arguments?.getString("productId") ?: ""
        val scene = entry.arguments?.getString("scene") ?: ""
        // onFallback picks a target in this order. A taskId starting with JR_ wins first: for
        // example, JR_12 becomes report/JR_12 and the payment entry is removed. Next, a previous
        // route of recommend or report/… just pops back. Anything else, including an empty
        // previous route, opens myReports.
        PaymentScreen(
            api = api,
            onLogin = {
                loggedIn.value = false
                goLogin(nav)
            },
            onBack = { nav.popBackStack() },                              // 取消/关闭
            onFallback = {
                val returnTaskId = entry.arguments?.getString("taskId") ?: ""
                val prevRoute = nav.previousBackStackEntry?.destination?.route ?: ""
                if (returnTaskId.startsWith("JR_")) {
                    // JR_ 任务 → 报告详情页
                    nav.navigate("report/$returnTaskId") { popUpTo("payment?taskId={taskId}&productId={productId}&scene={scene}") { inclusive = true } }
                } else if (prevRoute == "recommend" || prevRoute.startsWith("report/")) {
                    // 来自推荐流程页或报告页 → 直接返回
                    nav.popBackStack()
                } else {
                    // 其它来源 → 我的报告
                    nav.navigate("myReports") { popUpTo("payment?taskId={taskId}&productId={productId}&scene={scene}") { inclusive = true } }
                }
            },
            onRecommend = {
                nav.navigate("recommend") { popUpTo("payment?taskId={taskId}&productId={productId}&scene={scene}") { inclusive = true } }
            },
            taskId = taskId,
            productId = productId,
            scene = scene,
            onNavigate = { route -> nav.navigate(route) }
        )
    }
}
