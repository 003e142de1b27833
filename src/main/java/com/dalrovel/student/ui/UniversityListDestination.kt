/*
 * Turns the university list screen into a navigation destination. Each instance holds the API
 * client, navigation controller, appearance revision and token store. When invoked as a
 * composable, it renders UniversityListScreen and turns each click callback into a route string
 * navigated on the shared controller.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.university.UniversityListScreen

/**
 * All four dependencies are fixed at construction, so a different appearanceRevision needs a new
 * instance.
 */
class UniversityListDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val appearanceRevision: Int,
    private val tokenStore: TokenStore,
) {
    /**
     * The operator lets the instance be called like a function, as destination(scope, entry).
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Id routes use string interpolation, so id 42 becomes "university/42". An appearance
        // change pops the back stack instead of pushing a route.
        UniversityListScreen(
            api = api,
            onUniversityClick = { id -> nav.navigate("university/$id") },
            onMajorClick = { id -> nav.navigate("major/$id") },
            onSchoolGuideClick = { nav.navigate("schoolGuide") },
            onPreEduClick = { nav.navigate("schoolStage/kindergarten") },
            onPrimaryClick = { nav.navigate("schoolStage/primary") },
            onJuniorClick = { nav.navigate("schoolStage/junior") },
            onSeniorClick = { nav.navigate("schoolStage/senior") },
            initialTab = "majors",
            appearanceRevision = appearanceRevision,
            onAppearanceChanged = { nav.popBackStack() },
            onZhongkaoClick = { nav.navigate("zhongkao") },
            // Recommendation and graduate pages are only opened for logged-in users
            onRecommendClick = { requireLogin(tokenStore, nav) { nav.navigate("recommend") } },
            onGraduateClick = { requireLogin(tokenStore, nav) { nav.navigate("graduate") } },
            onStageAgeSetupClick = { nav.navigate("stageAgeSetupBack") },
        )
    }
}
