/*
 * Shows the daily check-in screen with the shared ApiClient, and its callbacks either pop the back
 * stack or open the "ai" route.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.home.DailyCheckinScreen

/** 每日签到子页。 */
internal class RootNavDailyCheckin(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    /**
     * The back-stack entry is not read, so nothing from the route reaches this screen.
     */
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        DailyCheckinScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onGoAi = { nav.navigate("ai") },
        )
    }
}
