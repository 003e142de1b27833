/*
 * Renders the news list screen with the API client, a back action that pops the stack and a tap
 * handler that opens a chosen item.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.home.NewsListScreen
import com.dalrovel.student.ui.home.NewsItem

class NewsListRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both lambdas are remembered with nav as their key. A tapped item goes to openNewsItem
        // together with the controller.
        NewsListScreen(api, remember(nav) { { nav.popBackStack() } }, remember(nav) { { n: NewsItem -> openNewsItem(nav, n) } })
    }
}
