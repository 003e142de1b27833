/*
 * Maps each VolunteerAction emitted by VolunteerHubScreen to a navigation route, and passes
 * appearanceRevision as the screen's refreshKey. Recommend, Graduate, Reports and StudyBoost wrap
 * their navigation in requireLogin with tokenStore, and the other actions navigate directly. Back
 * navigates forward to stageAgeSetupBack instead of popping the stack.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.discipline.VolunteerAction
import com.dalrovel.student.ui.discipline.VolunteerHubScreen

/**
 * VolunteerHubScreen 路由。
 *  - VolunteerAction → nav 跳转
 *
 * 持有：
 *  - **nav**：onAction 各分支 + onBack(stageAgeSetupBack)
 *  - **tokenStore**：Recommend / Graduate / Reports / StudyBoost 4 处 requireLogin
 *  - **appearanceRevision**：透传给 VolunteerHubScreen
 */
internal class VolunteerHubRoute(
    private val appearanceRevision: Int,
    private val nav: NavHostController,
    private val tokenStore: TokenStore
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // appearanceRevision is a constructor value, so a new refreshKey reaches the screen only
        // when a new VolunteerHubRoute is built with a different revision.
        VolunteerHubScreen(
            refreshKey = appearanceRevision,
            onAction = { action ->
                when (action) {
                    // The three school-stage matches share the match/ prefix and differ only in
                    // the stage segment: kindergarten, primary and junior.
                    VolunteerAction.Youeryuan -> nav.navigate("match/kindergarten")
                    VolunteerAction.Youshengxiao -> nav.navigate("match/primary")
                    VolunteerAction.Xiaoshengchu -> nav.navigate("match/junior")
                    VolunteerAction.Zhongkao -> nav.navigate("zhongkao")
                    // Login-gated branches hand their navigate call to requireLogin as a block
                    // instead of navigating themselves.
                    VolunteerAction.Recommend -> requireLogin(tokenStore, nav) { nav.navigate("recommend") }
                    VolunteerAction.Graduate -> requireLogin(tokenStore, nav) { nav.navigate("graduate") }
                    VolunteerAction.Reports -> requireLogin(tokenStore, nav) { nav.navigate("myReports") }
                    VolunteerAction.PolicyLib -> nav.navigate("policyLib")
                    VolunteerAction.GuideArticle -> nav.navigate("guideArticle")
                    VolunteerAction.Toolkit -> nav.navigate("toolkit")
                    VolunteerAction.StudyBoost -> requireLogin(tokenStore, nav) { nav.navigate("studyBoost") }
                    // onBack below calls navigate rather than popBackStack, so it pushes
                    // stageAgeSetupBack on top of the hub entry without removing the hub.
                    VolunteerAction.Discipline -> nav.navigate("disciplineTree")
                }
            },
            onBack = {
                nav.navigate("stageAgeSetupBack")
            }
        )
    }
}
