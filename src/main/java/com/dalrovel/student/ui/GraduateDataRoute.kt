package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.graduate.GraduateDataScreen

/**
 * Route content of RootNav's NavHost for the graduate data screen.
 */
internal class GraduateDataRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Tab from the route arguments, "retest" when absent
            val tab = entry.arguments?.getString("tab") ?: "retest"
            // tab comes from the graduateData query built by GraduateRoute; the default also
            // applies when the entry carries no arguments bundle at all.
            GraduateDataScreen(
                api = api,
                initialTab = tab,
                onBack = { nav.popBackStack() },
            )
        }
}
