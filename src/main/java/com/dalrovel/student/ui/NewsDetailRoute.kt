/*
 * Renders the news detail screen for a back-stack entry. It gives the screen the API client, the
 * entry's id and a back action that pops the stack.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.home.NewsDetailScreen

class NewsDetailRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Navigation has already decoded the id; an absent argument gives an empty id.
        val id = entry.arguments?.getString("id") ?: ""
        // The lambda is remembered with nav as its key, so it survives recomposition and is
        // rebuilt only if the controller changes.
        NewsDetailScreen(api, id, remember(nav) { { nav.popBackStack() } })
    }
}
