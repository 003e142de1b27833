/*
 * Builds the university list screen's navigation callbacks from the shared controller and passes
 * them to the screen, together with the API client and appearance revision. Each callback
 * navigates to a fixed route string or to one built from an id.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

class UniversityListRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val appearanceRevision: Int,
    private val tokenStore: TokenStore,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Ids are inserted into the route as given, so id 42 yields university/42; major clicks
        // follow the same pattern.
        val onUniversityClick: (String) -> Unit = { id: String -> nav.navigate("university/$id") }
        val onMajorClick: (String) -> Unit = { id: String -> nav.navigate("major/$id") }
        val onSchoolGuide: () -> Unit = { nav.navigate("schoolGuide") }
        // The four school-stage callbacks share one route pattern and differ only in the stage
        // segment.
        val onKindergarten: () -> Unit = { nav.navigate("schoolStage/kindergarten") }
        val onPrimary: () -> Unit = { nav.navigate("schoolStage/primary") }
        val onJunior: () -> Unit = { nav.navigate("schoolStage/junior") }
        val onSenior: () -> Unit = { nav.navigate("schoolStage/senior") }
        val onZhongkao: () -> Unit = { nav.navigate("zhongkao") }
        // Recommend and graduate are the only destinations here whose navigation is handed as a
        // block to requireLogin with the token store.
        val onRecommend: () -> Unit = { requireLogin(tokenStore, nav) { nav.navigate("recommend") } }
        val onGraduate: () -> Unit = { requireLogin(tokenStore, nav) { nav.navigate("graduate") } }
        val onStageBack: () -> Unit = { nav.navigate("stageAgeSetupBack") }
        com.dalrovel.student.ui.university.UniversityListScreen(
            api = api,
            onUniversityClick = onUniversityClick,
            onMajorClick = onMajorClick,
            onSchoolGuideClick = onSchoolGuide,
            onPreEduClick = onKindergarten,
            onPrimaryClick = onPrimary,
            onJuniorClick = onJunior,
            onSeniorClick = onSenior,
            appearanceRevision = appearanceRevision,
            onZhongkaoClick = onZhongkao,
            onRecommendClick = onRecommend,
            onGraduateClick = onGraduate,
            onStageAgeSetupClick = onStageBack,
        )
    }
}
