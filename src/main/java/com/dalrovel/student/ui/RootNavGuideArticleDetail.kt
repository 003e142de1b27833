package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.guidearticle.GuideArticleDetailScreen

/** 指南文章详情页。 */
internal class RootNavGuideArticleDetail(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing id becomes an empty string, so the screen always gets a string.
        // Navigation has already decoded the argument, so it is used as it arrives.
        val articleId = entry.arguments?.getString("id").orEmpty()
        GuideArticleDetailScreen(
            api = api,
            articleId = articleId,
            onBack = { nav.popBackStack() },
        )
    }
}
