/*
 * Opens the report detail screen for the taskId carried in the back stack entry and routes its
 * actions. Back pops the stack, repay opens the payment route with the task and product ids, and
 * view progress opens the recommend route. Both of the last two navigate only inside
 * requireLogin's block.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.recommend.ReportDetailScreen

internal class ReportDetailDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Both !! throw if the entry has no arguments or no taskId string, so this route must
        // always supply taskId.
        val arguments = backStackEntry.arguments!!
        val taskId = arguments.getString("taskId")!!
        val onBack: () -> Unit = { nav.popBackStack() }
        // Here the id is re-read with a null fallback to empty. For example, taskId 42 with a
        // blank productId yields payment?taskId=42&productId=recommend_report&scene=report.
        val onRepay: (String) -> Unit =
            { productId: String ->
                val taskId = backStackEntry.arguments?.getString("taskId").orEmpty()
                val pid = productId.ifBlank { "recommend_report" }
                requireLogin(tokenStore, nav) {
                    // Without a task the payment route carries an empty taskId.
                    nav.navigate(
                        if (taskId.isBlank()) {
                            "payment?taskId=&productId=$pid&scene=report"
                        } else {
                            "payment?taskId=$taskId&productId=$pid&scene=report"
                        },
                    )
                }
            }
        val onViewProgress: () -> Unit =
            {
                requireLogin(tokenStore, nav) { nav.navigate("recommend") }
            }
        ReportDetailScreen(
            api = api,
            taskId = taskId,
            onBack = onBack,
            onRepay = onRepay,
            onViewProgress = onViewProgress,
        )
    }
}
