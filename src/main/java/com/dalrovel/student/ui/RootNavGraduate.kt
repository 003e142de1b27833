/*
 * Shows the graduate screen and passes the route's optional taskId as the task to preselect. Its
 * callbacks pop back, open a graduate data tab, or open the member payment route through
 * requireLogin with the TokenStore.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.graduate.GraduateScreen

/** 毕业相关页（GraduateScreen）。 */
internal class RootNavGraduate(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // This is null when the arguments bundle or the key is missing.
        val taskId = entry.arguments?.getString("taskId")
        // The member payment route leaves taskId and productId empty.
        GraduateScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onGoMember = {
                requireLogin(tokenStore, nav) { nav.navigate("payment?taskId=&productId=&scene=member") }
            },
            onGoGraduateData = { tab -> nav.navigate("graduateData?tab=$tab") },
            preselectTaskId = taskId,
        )
    }
}
