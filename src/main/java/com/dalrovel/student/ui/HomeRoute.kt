/*
 * Builds one navigation callback per home-screen destination and hands them, along with api,
 * tokenStore and appearanceRevision, to HomeScreen. Each callback is wrapped in remember keyed on
 * nav, and on tokenStore where the callback uses it, so HomeScreen receives the same lambda
 * instance across recompositions until a key changes. Most callbacks navigate to a fixed route
 * string. Some pass their navigate call through requireLogin with tokenStore and nav, and a few
 * build the route from an argument.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.home.HomeScreen
import com.dalrovel.student.ui.home.NewsItem

@Composable
internal fun AnimatedContentScope.HomeRoute(
    entry: NavBackStackEntry,
    api: ApiClient,
    tokenStore: TokenStore,
    appearanceRevision: Int,
    nav: NavHostController,
) {
                // tokenStore is a key here because the lambda captures it; if it were left out, a
                // new tokenStore would not reach requireLogin until nav changed.
                val openRecommend = remember(tokenStore, nav) {
                    {
                        // The navigate call is passed to requireLogin as a trailing lambda, so
                        // requireLogin decides whether and when it runs.
                        requireLogin(tokenStore, nav) { nav.navigate("recommend") }
                    }
                }
                val openUniversity = remember(nav) { { nav.navigate("university") } }
                val openMajors = remember(nav) { { nav.navigate("majors") } }
                // launchSingleTop keeps a second "discipline" entry from being pushed when that
                // destination is already on top of the back stack.
                val openDiscipline = remember(nav) { { nav.navigate("discipline") { launchSingleTop = true } } }
                val openAi = remember(nav) { { nav.navigate("ai") } }
                val openRecommendReport =
                    remember(tokenStore, nav) {
                        {
                            requireLogin(tokenStore, nav) {
                                // Opens the payment route with taskId given no value, productId
                                // fixed to recommend_report and scene fixed to report. Like the
                                // other login-wrapped callbacks, it runs only through
                                // requireLogin.
                                nav.navigate("payment?taskId=&productId=recommend_report&scene=report")
                            }
                        }
                    }
                val openProfile = remember(nav) { { nav.navigate("profile") } }
                val openZhongkao = remember(nav) { { nav.navigate("zhongkao") } }
                val openJuniorMatch = remember(nav) { { nav.navigate("match/junior") } }
                val openKindergartenMatch = remember(nav) { { nav.navigate("match/kindergarten") } }
                val openPrimaryMatch = remember(nav) { { nav.navigate("match/primary") } }
                val openSeniorMatch = remember(nav) { { nav.navigate("match/senior") } }
                val openSchoolGuide = remember(nav) { { nav.navigate("schoolGuide") } }
                val openInterestGrow = remember(nav) { { nav.navigate("interestGrow") } }
                val openStageProfile = remember(nav) { { nav.navigate("stageProfile") } }
                val openTalentHub = remember(nav) { { nav.navigate("talentHub") } }
                val openGraduate = remember(tokenStore, nav) {
                    {
                        requireLogin(tokenStore, nav) { nav.navigate("graduate") }
                    }
                }
                val openKnowledge = remember(tokenStore, nav) {
                    {
                        requireLogin(tokenStore, nav) { nav.navigate("knowledge") }
                    }
                }
                val openMyReports = remember(nav) { { nav.navigate("myReports") } }
                // Report ids are split by prefix. "GR_42" becomes "graduate?taskId=GR_42" and
                // opens the graduate flow. "A7" becomes "report/A7". The prefix check is
                // case-sensitive, so "gr_42" goes to report/gr_42.
                val openReport =
                    remember(nav) {
                        { id: String ->
                            if (id.startsWith("GR_")) nav.navigate("graduate?taskId=$id") else nav.navigate("report/$id")
                        }
                    }
                // orEmpty turns a null id into a blank one, so the route string never contains the
                // word "null". For example, null yields "helpVideos?id=" and "v3" yields
                // "helpVideos?id=v3".
                val openHelpVideos = remember(nav) { { id: String? -> nav.navigate("helpVideos?id=${id.orEmpty()}") } }
                val openStageAgeSetup = remember(nav) { { nav.navigate("stageAgeSetup") } }
                val openGuideArticle = remember(nav) { { nav.navigate("guideArticle") } }
                val openPolicyLib = remember(nav) { { nav.navigate("policyLib") } }
                val openToolkit = remember(nav) { { nav.navigate("toolkit") } }
                val openDailyCheckin = remember(tokenStore, nav) {
                    {
                        requireLogin(tokenStore, nav) { nav.navigate("dailyCheckin") }
                    }
                }
                val openNews = remember(nav) { { nav.navigate("news") } }
                // Route building for a single news item is delegated to openNewsItem, which
                // receives nav and the tapped NewsItem.
                val openNewsDetail =
                    remember(nav) {
                        { n: NewsItem ->
                            openNewsItem(nav, n)
                        }
                    }
                // appearanceRevision is only passed through to HomeScreen, and entry is not read
                // in this function.
                HomeScreen(
                    api = api,
                    tokenStore = tokenStore,
                    appearanceRevision = appearanceRevision,
                    onOpenRecommend = openRecommend,
                    onOpenUniversity = openUniversity,
                    onOpenMajors = openMajors,
                    onOpenDiscipline = openDiscipline,
                    onOpenAi = openAi,
                    onOpenRecommendReport = openRecommendReport,
                    onOpenProfile = openProfile,
                    onOpenZhongkao = openZhongkao,
                    onOpenJuniorMatch = openJuniorMatch,
                    onOpenKindergartenMatch = openKindergartenMatch,
                    onOpenPrimaryMatch = openPrimaryMatch,
                    onOpenSeniorMatch = openSeniorMatch,
                    onOpenSchoolGuide = openSchoolGuide,
                    onOpenInterestGrow = openInterestGrow,
                    onOpenStageProfile = openStageProfile,
                    onOpenTalentHub = openTalentHub,
                    onOpenGraduate = openGraduate,
                    onOpenKnowledge = openKnowledge,
                    onOpenMyReports = openMyReports,
                    onOpenReport = openReport,
                    onOpenHelpVideos = openHelpVideos,
                    onOpenStageAgeSetup = openStageAgeSetup,
                    onOpenGuideArticle = openGuideArticle,
                    onOpenPolicyLib = openPolicyLib,
                    onOpenToolkit = openToolkit,
                    onOpenDailyCheckin = openDailyCheckin,
                    onOpenNews = openNews,
                    onOpenNewsItem = openNewsDetail,
                )
}
