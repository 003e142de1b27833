package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.guidearticle.GuideArticleDetailScreen
import java.net.URLDecoder

/** 指南文章详情页。 */
internal class RootNavGuideArticleDetail(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing id becomes an empty string, so the screen always gets a string.
        val rawId = entry.arguments?.getString("id").orEmpty()
        // This undoes the URLEncoder encoding used by callers. For example, "a b" is sent as "a+b"
        // and comes back as "a b".
        val decodedId = URLDecoder.decode(rawId, Charsets.UTF_8.name())
        GuideArticleDetailScreen(
            api = api,
            articleId = decodedId,
            onBack = { nav.popBackStack() },
        )
    }
}
