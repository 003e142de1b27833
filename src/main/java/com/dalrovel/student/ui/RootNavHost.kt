/*
 * Builds the app's one navigation graph, tying each string route to a screen and handing it the
 * shared API client, token store and nav controller. The graph-building lambda is remembered
 * against most of those inputs and passed to a NavHost that starts at "home" and is padded by the
 * given insets. Two MutableState holders, login state and the cloud guide flag, are passed to the
 * screens that take them, so those screens share one value without the graph being rebuilt.
 */
package com.dalrovel.student.ui

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

/**
 * The appearanceRevision and onAppearanceChanged pair are used together. Some screens receive the
 * revision number, and the stage-age setup and settings screens receive the callback. A new
 * revision is also a remember key, so a change produces a fresh graph lambda that captures the new
 * number.
 */
@Composable
internal fun RootNavHost(
    nav: NavHostController,
    pad: PaddingValues,
    api: ApiClient,
    tokenStore: TokenStore,
    appearanceRevision: Int,
    onAppearanceChanged: () -> Unit,
    context: Context,
    loggedInState: MutableState<Boolean>,
    showCloudGuideState: MutableState<Boolean>
) {
    // Padding is applied once to the NavHost, so every destination is inset by pad without
    // handling it itself.
    val modifier = Modifier.padding(pad)
    // Keys cover every captured value except the two MutableState holders. Those holders are
    // captured by reference, and screens read or write their .value, so value changes reach
    // screens without a new lambda.
    val navBuilder = remember<NavGraphBuilder.() -> Unit>(
        api,
        tokenStore,
        appearanceRevision,
        nav,
        onAppearanceChanged,
        context
    ) {
        {

        // "home" must stay registered because it is the startDestination below. Navigation fails
        // to build a graph whose start route is missing.
        composable("home") { HomeRoute(it, api, tokenStore, appearanceRevision, nav) }
        composable("personalProfile") { PersonalProfileRoute(api, nav, tokenStore)(this, it) }
        composable("realName") { RealNameRoute(api, nav)(this, it) }
        composable("orgImport") { OrgImportRoute(api, nav)(this, it) }
        // with makes the object the receiver, so its invoke gets only the back-stack entry. Most
        // neighbours instead call the object with both the AnimatedContentScope (this) and the
        // entry.
        composable("dailyCheckin") { with(RootNavDailyCheckin(api, nav)) { invoke(it) } }
        composable("university") { UniversityListRoute(api, nav, appearanceRevision, tokenStore)(this, it) }
        composable("discipline") { VolunteerHubRoute(appearanceRevision, nav, tokenStore)(this, it) }
        composable("disciplineTree") { RootNavDiscipline(api, appearanceRevision, nav)(this, it) }
        composable("majors") { UniversityListDestination(api, nav, appearanceRevision, tokenStore)(this, it) }
        // {id} is a path argument without a default, so this route only matches when a value is
        // supplied, as in "university/42" giving id "42".
        composable("university/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { UniversityDetailRoute(it, api, nav) }
        composable("major/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { MajorDetailDestination(api, nav)(this, it) }
        composable("zhongkao") { ZhongkaoFlowDestination(api, nav)(this, it) }
        composable("xiaoshengchu") { StageMatchFlowDestination(api, nav, tokenStore)(this, it) }
        composable("schoolGuide") { SchoolGuideHubDestination(nav)(this, it) }
        composable("schoolStage/{stage}", arguments = listOf(navArgument("stage") { type = NavType.StringType })) { SchoolStageBrowseDestination(api, nav)(this, it) }
        composable("match/{stage}", arguments = listOf(navArgument("stage") { type = NavType.StringType })) { StageMatchFlowRoute(api, nav, tokenStore)(this, it) }
        composable("interestGrow") { InterestGrowRoute(api, tokenStore, nav)(this, it) }
        composable("talentHub") { TalentHubRoute(api, tokenStore, nav)(this, it) }
        // These three destinations are called directly with their arguments and do not receive the
        // scope or back-stack entry.
        composable("talentAnalysis") { TalentAnalysisRoute(api, nav, tokenStore) }
        composable("talentCertificates") { TalentCertificatesRoute(api, nav) }
        composable("resume") { ResumeListRoute(api, nav, loggedInState) }
        composable("resume/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { ResumeEditRoute(it, api, nav, loggedInState) }
        composable("resume/{id}/templates", arguments = listOf(navArgument("id") { type = NavType.StringType })) { ResumeTemplateRoute(it, api, nav, loggedInState) }
        composable("stageAgeSetupBack") {
            StageAgeSetupRoute(tokenStore, onAppearanceChanged, nav, api)(this, it)
        }
        composable("stageAgeSetup") { StageAgeSetupWithHomeRoute(tokenStore, onAppearanceChanged, nav, api)(this, it) }
        composable("stageProfile") { StageProfileRoute(api, tokenStore, nav)(this, it) }
        composable("graduate") { GraduateRoute(api, nav, tokenStore)(this, it) }
        // With a query argument and a default, navigating to "graduateData" gives tab "retest",
        // while "graduateData?tab=x" gives "x".
        composable("graduateData?tab={tab}", arguments = listOf(navArgument("tab") { type = NavType.StringType; defaultValue = "retest" })) { GraduateDataRoute(api, nav)(this, it) }
        // taskId defaults to the empty string, so the screen sees "" rather than null when no
        // taskId is given.
        composable("graduate?taskId={taskId}", arguments = listOf(navArgument("taskId") { type = NavType.StringType; defaultValue = "" })) { with(RootNavGraduate(api, nav, tokenStore)) { invoke(it) } }
        composable("knowledge") { with(RootNavKnowledge(api, nav)) { invoke(it) } }
        composable("guideArticle") { with(RootNavGuideArticle(api, nav)) { invoke(it) } }
        composable("guideArticle/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { with(RootNavGuideArticleDetail(api, nav)) { invoke(it) } }
        composable("policyLib") { with(RootNavPolicy(api, nav, tokenStore)) { invoke(it) } }
        composable("policyLib/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { PolicyDetailRoute(api, nav)(this, it) }
        composable("policyFaq") { PolicyFaqRoute(api, nav)(this, it) }
        composable("studyBoost") { StudyRoute(api, nav)(this, it) }
        composable("news") { NewsListRoute(api, nav)(this, it) }
        // No arguments list is declared, so {id} is read as the default string type.
        composable("newsDetail/{id}") { NewsDetailRoute(api, nav)(this, it) }
        composable("notices") { NoticeListRoute(api, nav)(this, it) }
        composable("toolkit") { ToolkitRoute(api, nav)(this, it) }
        composable("gaokaoHistory?tab={tab}", arguments = listOf(navArgument("tab") { type = NavType.StringType; defaultValue = "scoreline" })) { GaokaoHistoryRoute(api, nav)(this, it) }
        composable("helpVideos?id={id}") { HelpVideoRoute(nav)(this, it) }
        composable("ai") { AiChatRoute(api)(this, it) }
        composable("aiAsk/{q}", arguments = listOf(navArgument("q") { type = NavType.StringType })) { AiChatQueryRoute(api)(this, it) }
        composable("profile") { ProfileRoute(tokenStore, nav, context, api, loggedInState, showCloudGuideState)(this, it) }
        composable("recommend") { RecommendFlowRoute(api, nav, tokenStore)(this, it) }
        // All three query arguments default to "", so a caller may set any subset. For example,
        // "payment?productId=p1" yields taskId "" and scene "".
        composable("payment?taskId={taskId}&productId={productId}&scene={scene}", arguments = listOf(navArgument("taskId") { type = NavType.StringType; defaultValue = "" }, navArgument("productId") { type = NavType.StringType; defaultValue = "" }, navArgument("scene") { type = NavType.StringType; defaultValue = "" })) { PaymentRoute(api, nav, loggedInState)(this, it) }
        // Two more routes share the "payment" prefix with the line above. Each has its own screen
        // and its own argument set.
        composable("payment?taskId={taskId}") { PaymentWithTaskContent(api, nav, tokenStore, loggedInState)(this, it) }
        composable("payment") { PaymentContent(api, nav, tokenStore, loggedInState)(this, it) }
        composable("orders") { OrdersContent(api, nav, loggedInState)(this, it) }
        composable("orderDetail/{orderId}", arguments = listOf(navArgument("orderId") { type = NavType.StringType })) { OrderDetailContent(api, nav, loggedInState)(this, it) }
        composable("invoices") { RootNavInvoices(api, nav, loggedInState)(this, it) }
        // amount is declared as a string with default "0". The screen therefore receives the text
        // "0" when amount is omitted and must parse it itself.
        composable("invoiceApply?orderId={orderId}&amount={amount}&title={title}", arguments = listOf(navArgument("orderId") { type = NavType.StringType; defaultValue = "" }, navArgument("amount") { type = NavType.StringType; defaultValue = "0" }, navArgument("title") { type = NavType.StringType; defaultValue = "" })) { RootNavInvoiceApply(api, nav, loggedInState)(this, it) }
        composable("memberAgreement") { RootNavMemberAgreement(nav)(this, it) }
        composable("myReports") { RootNavMyReports(api, nav, tokenStore)(this, it) }
        // taskId here is a required path segment, unlike the optional taskId query arguments on
        // the graduate and payment routes.
        composable("report/{taskId}", arguments = listOf(navArgument("taskId") { type = NavType.StringType })) { ReportDetailDestination(api, nav, tokenStore)(this, it) }
        composable("settings") { SettingsDestination(nav, context, onAppearanceChanged, api, tokenStore, showCloudGuideState)(this, it) }
        composable("privacy") { PrivacyPolicyDestination(context, api, nav)(this, it) }
        composable("agreement") { UserAgreementDestination(context, api, nav)(this, it) }
        // Login receives loggedInState, which is the same holder given to the resume, payment,
        // order, invoice and profile screens.
        composable("login") { LoginDestination(api, nav, loggedInState)(this, it) }
        }
    }

    // The remembered builder is passed as is, so NavHost builds its graph from the lambda that
    // matches the current remember keys.
    NavHost(navController = nav, startDestination = "home", modifier = modifier, builder = navBuilder)
}
