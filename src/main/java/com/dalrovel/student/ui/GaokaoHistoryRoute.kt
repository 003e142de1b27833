/*
 * Reads the tab argument from the back-stack entry and shows the history screen for that tab, with
 * a back action that pops this destination off the navigation stack.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.gaokao.GaokaoHistoryScreen

class GaokaoHistoryRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing tab argument falls back to scoreline.
        val tab: String = entry.arguments?.getString("tab") ?: "scoreline"
        val onBack: () -> Unit = { nav.popBackStack() }
        GaokaoHistoryScreen(api = api, tab = tab, onBack = onBack)
    }
}
