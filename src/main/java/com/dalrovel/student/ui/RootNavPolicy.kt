package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.policy.PolicyScreen

/** 政策页。 */
internal class RootNavPolicy(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Ids are URL-encoded into single path segments. Guide articles use the same route and
        // encoding as the article list, and navigation decodes both.
        PolicyScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onOpenPolicy = { id -> nav.navigate("policyLib/${Uri.encode(id)}") },
            onOpenGuideArticle = { id -> nav.navigate("guideArticle/${Uri.encode(id)}") },
            // 需先登录，再进入 studyBoost。
            onGoStudyBoostEvaluation = {
                requireLogin(tokenStore, nav) { nav.navigate("studyBoost") }
            },
            onOpenPolicyFaq = { nav.navigate("policyFaq") },
        )
    }
}
