package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.policy.PolicyScreen
import java.net.URLEncoder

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
            onOpenPolicy = { id -> nav.navigate("policyLib/${URLEncoder.encode(id, "UTF-8").replace("+", "%20")}") },
            onOpenGuideArticle = { id -> nav.navigate("guideArticle/${URLEncoder.encode(id, "UTF-8").replace("+", "%20")}") },
            // 需先登录，再进入 studyBoost。
            onGoStudyBoostEvaluation = {
                requireLogin(tokenStore, nav) { nav.navigate("studyBoost") }
            },
            onOpenPolicyFaq = { nav.navigate("policyFaq") },
        )
    }
}
