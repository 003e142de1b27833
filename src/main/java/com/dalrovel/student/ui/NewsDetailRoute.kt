package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.home.NewsDetailScreen
import java.net.URLDecoder

class NewsDetailRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Decodes the URL-encoded id; an absent argument decodes to an empty id, and a malformed %
        // escape throws.
        val id = URLDecoder.decode(entry.arguments?.getString("id") ?: "", "UTF-8")
        NewsDetailScreen(api, id, remember(nav) { { nav.popBackStack() } })
    }
}
