package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.guidearticle.GuideArticleScreen

/** 指南文章列表页。 */
internal class RootNavGuideArticle(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Article ids are URL-encoded before going into the path, so slashes or spaces stay in one
        // segment, and a space is sent as %20. Navigation decodes them.
        GuideArticleScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onGoDetail = { id -> nav.navigate("guideArticle/${Uri.encode(id)}") },
        )
    }
}
