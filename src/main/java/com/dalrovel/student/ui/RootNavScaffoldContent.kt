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

@Composable
internal fun RootNavScaffoldContent(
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
    val modifier = Modifier.padding(pad)
    // The graph builder is rebuilt only when one of these keys changes. Bumping appearanceRevision
    // therefore rebuilds the graph, so the screens that take it receive the new value.
    val navBuilder = remember<NavGraphBuilder.() -> Unit>(
        api,
        tokenStore,
        appearanceRevision,
        nav,
        onAppearanceChanged,
        context
    ) {
        {

        composable("home") { HomeScreen(api, tokenStore, appearanceRevision, nav) }
        composable("personalProfile") { PersonalProfileScreen(api, nav, tokenStore) }
        composable("realName") { RealNameScreen(api, nav) }
        composable("dailyCheckin") { DailyCheckinScreen(api, nav) }
        composable("university") { UniversityScreen(api, nav, appearanceRevision, tokenStore) }
        composable("discipline") { DisciplineScreen(appearanceRevision, nav, tokenStore) }
        composable("disciplineTree") { DisciplineTreeScreen(api, appearanceRevision, nav) }
        composable("majors") { MajorsScreen(api, nav, appearanceRevision, tokenStore) }
        composable("university/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { UniversityDetailScreen(api, nav) }
        composable("major/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { MajorDetailScreen(api, nav) }
        composable("zhongkao") { ZhongkaoScreen(api, nav) }
        composable("xiaoshengchu") { XiaoshengchuScreen(api, nav, tokenStore) }
        composable("schoolGuide") { SchoolGuideScreen(nav) }
        composable("schoolStage/{stage}", arguments = listOf(navArgument("stage") { type = NavType.StringType })) { SchoolStageScreen(api, nav) }
        composable("match/{stage}", arguments = listOf(navArgument("stage") { type = NavType.StringType })) { MatchScreen(api, nav, tokenStore) }
        composable("interestGrow") { InterestGrowScreen(api, tokenStore, nav) }
        composable("talentHub") { TalentHubScreen(api, tokenStore, nav) }
        composable("talentAnalysis") { TalentAnalysisScreen(api, nav, tokenStore) }
        composable("talentCertificates") { TalentCertificatesScreen(api, nav) }
        // The resume routes share loggedInState, so a change in login status from any screen is
        // seen by all of them.
        composable("resume") { ResumeScreen(api, nav, loggedInState) }
        composable("resume/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { ResumeDetailScreen(api, nav, loggedInState) }
        composable("resume/{id}/templates", arguments = listOf(navArgument("id") { type = NavType.StringType })) { ResumeTemplatesScreen(api, nav, loggedInState) }
        // This route and "stageAgeSetup" both receive onAppearanceChanged, so either can trigger
        // the graph rebuild.
        composable("stageAgeSetupBack") {
            StageAgeSetupBackScreen(tokenStore, onAppearanceChanged, nav, api)
        }
        composable("stageAgeSetup") { StageAgeSetupScreen(tokenStore, onAppearanceChanged, nav, api) }
        composable("stageProfile") { StageProfileScreen(api, tokenStore, nav) }
        composable("graduate") { GraduateScreen(api, nav, tokenStore) }
        // When the tab query argument is omitted, it takes the value "retest".
        composable("graduateData?tab={tab}", arguments = listOf(navArgument("tab") { type = NavType.StringType; defaultValue = "retest" })) { GraduateDataScreen(api, nav) }
        // This pattern is separate from the plain "graduate" route and shows a different screen.
        // When taskId is omitted it is an empty string.
        composable("graduate?taskId={taskId}", arguments = listOf(navArgument("taskId") { type = NavType.StringType; defaultValue = "" })) { GraduateTaskScreen(api, nav, tokenStore) }
        composable("knowledge") { KnowledgeScreen(api, nav) }
        composable("guideArticle") { GuideArticleScreen(api, nav) }
        composable("guideArticle/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { GuideArticleDetailScreen(api, nav) }
        composable("policyLib") { PolicyLibScreen(api, nav, tokenStore) }
        composable("policyLib/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { PolicyLibDetailScreen(api, nav) }
        composable("policyFaq") { PolicyFaqScreen(api, nav) }
        composable("studyBoost") { StudyBoostScreen(api, nav) }
        composable("news") { NewsScreen(api, nav) }
        // No argument list is declared, so `{id}` is taken from the path with Navigation's default
        // string type.
        composable("newsDetail/{id}") { NewsDetailScreen(api, nav) }
        composable("notices") { NoticesScreen(api, nav) }
        composable("toolkit") { ToolkitScreen(api, nav) }
        // When the tab query argument is omitted, it takes the value "scoreline".
        composable("gaokaoHistory?tab={tab}", arguments = listOf(navArgument("tab") { type = NavType.StringType; defaultValue = "scoreline" })) { GaokaoHistoryScreen(api, nav) }
        // The id query placeholder has no navArgument declaration, unlike the other query routes
        // here.
        composable("helpVideos?id={id}") { HelpVideosScreen(nav) }
        composable("ai") { AiScreen(api) }
        composable("aiAsk/{q}", arguments = listOf(navArgument("q") { type = NavType.StringType })) { AiAskScreen(api) }
        composable("profile") { ProfileScreen(tokenStore, nav, context, api, loggedInState, showCloudGuideState) }
        composable("recommend") { RecommendScreen(api, nav, tokenStore) }
        // All three query arguments default to an empty string, so any of them may be left out of
        // the route.
        composable("payment?taskId={taskId}&productId={productId}&scene={scene}", arguments = listOf(navArgument("taskId") { type = NavType.StringType; defaultValue = "" }, navArgument("productId") { type = NavType.StringType; defaultValue = "" }, navArgument("scene") { type = NavType.StringType; defaultValue = "" })) { PaymentDetailScreen(api, nav, loggedInState) }
        // "payment", "payment?taskId={taskId}" and the three-argument pattern are separate
        // destinations, each bound to a different screen.
        composable("payment?taskId={taskId}") { PaymentTaskScreen(api, nav, tokenStore, loggedInState) }
        composable("payment") { PaymentScreen(api, nav, tokenStore, loggedInState) }
        composable("orders") { OrdersScreen(api, nav, loggedInState) }
        composable("orderDetail/{orderId}", arguments = listOf(navArgument("orderId") { type = NavType.StringType })) { OrderDetailScreen(api, nav, loggedInState) }
        composable("invoices") { InvoicesScreen(api, nav, loggedInState) }
        // The amount is passed as a string, and "0" is used when it is omitted. The order id and
        // the title default to an empty string.
        composable("invoiceApply?orderId={orderId}&amount={amount}&title={title}", arguments = listOf(navArgument("orderId") { type = NavType.StringType; defaultValue = "" }, navArgument("amount") { type = NavType.StringType; defaultValue = "0" }, navArgument("title") { type = NavType.StringType; defaultValue = "" })) { InvoiceApplyScreen(api, nav, loggedInState) }
        composable("memberAgreement") { MemberAgreementScreen(nav) }
        composable("myReports") { MyReportsScreen(api, nav, tokenStore) }
        composable("report/{taskId}", arguments = listOf(navArgument("taskId") { type = NavType.StringType })) { ReportScreen(api, nav, tokenStore) }
        composable("settings") { SettingsScreen(nav, context, onAppearanceChanged, api, tokenStore, showCloudGuideState) }
        composable("privacy") { PrivacyScreen(context, api, nav) }
        composable("agreement") { AgreementScreen(context, api, nav) }
        composable("login") { LoginScreen(api, nav, loggedInState) }
        }
    }

    // "home" is the start destination and the only one shown without navigating. The scaffold
    // padding sits on the host, so every screen is laid out inside it.
    NavHost(navController = nav, startDestination = "home", modifier = modifier, builder = navBuilder)
}
