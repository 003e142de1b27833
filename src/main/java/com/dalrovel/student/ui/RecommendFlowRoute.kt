/*
 * Connects the recommend destination to RecommendFlowScreen and translates its callbacks into
 * navigation. Buying the recommendation report passes its payment navigation as the block given to
 * requireLogin, together with tokenStore and nav.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.recommend.RecommendFlowScreen

/**
 * "recommend" 路由。
 *
 * 持有：
 *  - **api**：传给 RecommendFlowScreen
 *  - **nav**：各 callback 的 nav.navigate / popBackStack
 *  - **tokenStore**：去付款前 requireLogin 检查
 */
internal class RecommendFlowRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Report ids starting with GR_ open graduate with a taskId query, and all other ids go to
        // report/<id>. Guide article ids are Uri-encoded because they form a path segment.
        RecommendFlowScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onRequireLoginTask = { id ->
                requireLogin(tokenStore, nav) {
                    // A blank id leaves taskId empty in the query. Otherwise the id is inserted
                    // unencoded: id R7 gives
                    // payment?taskId=R7&productId=recommend_report&scene=report.
                    nav.navigate(
                        if (id.isBlank()) "payment?taskId=&productId=recommend_report&scene=report"
                        else "payment?taskId=$id&productId=recommend_report&scene=report"
                    )
                }
            },
            onReport = { id ->
                if (id.startsWith("GR_")) nav.navigate("graduate?taskId=$id") else nav.navigate("report/$id")
            },
            onGoLogin = { goLogin(nav) },
            onGuideArticle = { id -> nav.navigate("guideArticle/" + Uri.encode(id)) }
        )
    }
}
