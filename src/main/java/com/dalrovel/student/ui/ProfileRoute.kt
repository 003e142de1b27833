/*
 * Builds the profile page's navigation content by turning each ProfileScreen callback into a route
 * string on the shared NavHostController, with several wrapped in requireLogin. Two callbacks also
 * change state that is shared with the caller: logout clears the TokenStore and sets loggedInState
 * to false, while the feature intro resets the cloud guide catalog, goes to home single-top and
 * then sets showCloudGuideState to true. The composable lambda is created once for each
 * ProfileRoute instance and runs through invoke inside a navigation destination's animated scope.
 * ProfileScreen reads loggedInState.value while composing, so a change to it causes the screen to
 * recompose.
 */
package com.dalrovel.student.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.ui.profile.ProfileScreen

/**
 * 导航图中渲染 [ProfileScreen] 的路由内容，把"我的"页各入口接到 [NavHostController] 上。
 */
internal class ProfileRoute(
    private val tokenStore: TokenStore,
    private val nav: NavHostController,
    private val context: Context,
    private val api: ApiClient,
    private val loggedInState: MutableState<Boolean>,
    private val showCloudGuideState: MutableState<Boolean>,
) {

    // 可组合内容
    private val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ProfileScreen(
            tokenStore = tokenStore,
            onLogout = { tokenStore.clear(); loggedInState.value = false },
            loggedIn = loggedInState.value,
            onOpenSettings = { nav.navigate("settings") },
            onOpenFeatureIntro = {
                CloudGuideCatalog.resetAll(context)
                nav.navigate("home") { launchSingleTop = true }
                showCloudGuideState.value = true
            },
            onOpenHelpVideos = { nav.navigate("helpVideos?id=") },
            onOpenMembership = {
                requireLogin(tokenStore, nav) { nav.navigate("payment?taskId=&productId=&scene=member") }
            },
            onOpenOrders = {
                requireLogin(tokenStore, nav) { nav.navigate("orders") }
            },
            onOpenInvoices = {
                requireLogin(tokenStore, nav) { nav.navigate("invoices") }
            },
            onOpenExpertRecommend = { tid ->
                requireLogin(tokenStore, nav) {
                    // isBlank treats a whitespace-only id as missing, so a tid of "  " gives
                    // "payment?taskId=&productId=recommend_report&scene=report", the same route as
                    // an empty id.
                    if (tid.isBlank()) {
                        nav.navigate("payment?taskId=&productId=recommend_report&scene=report")
                    } else {
                        // The task id goes into the query string exactly as given, so "T42" gives
                        // "payment?taskId=T42&productId=recommend_report&scene=report"; any
                        // characters in the id that have a special meaning in a route also reach
                        // the route unchanged.
                        nav.navigate("payment?taskId=$tid&productId=recommend_report&scene=report")
                    }
                }
            },
            onOpenMyReports = { nav.navigate("myReports") },
            onOpenInterest = { nav.navigate("interestGrow") },
            onOpenTalentHub = { nav.navigate("talentHub") },
            onOpenStageAgeSetup = { nav.navigate("stageAgeSetup") },
            onOpenKnowledgeLib = { requireLogin(tokenStore, nav) { nav.navigate("knowledge") } },
            onOpenSchoolGuide = { nav.navigate("schoolGuide") },
            onOpenGuideArticles = { nav.navigate("guideArticle") },
            onOpenPolicyLib = { nav.navigate("policyLib") },
            onOpenStudyBoost = {
                requireLogin(tokenStore, nav) { nav.navigate("studyBoost") }
            },
            onOpenToolkit = { nav.navigate("toolkit") },
            onOpenNotices = { nav.navigate("notices") },
            onOpenMatchKindergarten = { nav.navigate("match/kindergarten") },
            onOpenMatchPrimary = { nav.navigate("match/primary") },
            onOpenMatchSenior = { nav.navigate("match/senior") },
            onOpenMatchJunior = { nav.navigate("match/junior") },
            onOpenZhongkao = { nav.navigate("zhongkao") },
            onOpenUniversitySearch = { nav.navigate("university") },
            onOpenGraduatePlan = {
                requireLogin(tokenStore, nav) { nav.navigate("graduate") }
            },
            onSwitchAccount = { goLogin(nav) },
            api = api,
            onOpenReportById = { id ->
                // GR_ 前缀的 id 进 graduate 页，其余进通用报告页
                if (id.startsWith("GR_")) {
                    // The whole id, prefix included, goes in as the taskId query argument, so
                    // "GR_7" gives "graduate?taskId=GR_7".
                    nav.navigate("graduate?taskId=$id")
                } else {
                    // Here the id is a path segment rather than a query argument, so "R9" gives
                    // "report/R9".
                    nav.navigate("report/$id")
                }
            },
            onOpenRecommend = {
                requireLogin(tokenStore, nav) { nav.navigate("recommend") }
            },
            onOpenPersonalProfile = {
                requireLogin(tokenStore, nav) { nav.navigate("personalProfile") }
            },
            onOpenOrgImport = {
                requireLogin(tokenStore, nav) { nav.navigate("orgImport") }
            },
        )
    }

    /**
     * The operator lets the caller call an instance like a composable function, as route(scope,
     * entry), inside a navigation graph's composable block.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // This runs the stored extension lambda with scope as its receiver and passes entry as its
        // argument.
        scope.content(entry)
    }
}
