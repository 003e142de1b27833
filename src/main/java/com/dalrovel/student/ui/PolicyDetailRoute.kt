package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.policy.PolicyDetailScreen

class PolicyDetailRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing id argument becomes an empty string and is still passed to the screen.
        // Navigation has already decoded it, e.g. "a%2Fb" arrives as "a/b".
        val id = entry.arguments?.getString("id") ?: ""
        PolicyDetailScreen(api, id, remember(nav) { { nav.popBackStack() } })
    }
}
