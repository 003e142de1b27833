/*
 * Renders the notice list screen with the API client and a back action that pops the navigation
 * stack. It reads no arguments from the entry.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.home.NoticeListScreen

class NoticeListRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The onBack lambda is remembered with nav as its key, so recompositions reuse it.
        NoticeListScreen(api, onBack = remember(nav) { { nav.popBackStack() } })
    }
}
