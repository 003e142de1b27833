/*
 * The class itself implements the composable (AnimatedContentScope, NavBackStackEntry) -> Unit
 * type, so an instance can stand wherever such content is expected. invoke gives MyReportsScreen
 * callbacks to go back, open a submitted report and start a new one.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.recommend.MyReportsScreen

class RootNavMyReports(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val myReportsBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Ids with the GR_ prefix keep it and go to the graduate query route, so GR_7 becomes
        // graduate?taskId=GR_7. Any other id, such as 15, becomes report/15.
        val openSubmittedReport: (String) -> Unit = remember(nav) {
            { id: String ->
                if (id.startsWith("GR_")) {
                    nav.navigate("graduate?taskId=" + id)
                } else {
                    nav.navigate("report/$id")
                }
            }
        }
        // Keyed on both tokenStore and nav because the lambda captures each. The recommend
        // navigation is the block that requireLogin receives.
        val startReportAgain: () -> Unit = remember(tokenStore, nav) {
            {
                requireLogin(tokenStore, nav) { nav.navigate("recommend") }
            }
        }
        MyReportsScreen(api, myReportsBack, openSubmittedReport, startReportAgain)
    }
}
