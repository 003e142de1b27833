/*
 * Adapts a navigation destination to DisciplineScreen. Its invoke builds three callbacks that turn
 * an id, or nothing, into a route on the shared controller, and passes them with the API client
 * and appearance revision.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.discipline.DisciplineScreen

class RootNavDiscipline(
    private val api: ApiClient,
    private val appearanceRevision: Int,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {

        // Keyed on nav, so the lambda keeps its identity across recompositions and is rebuilt only
        // for a different controller; majorId "42" navigates to major/42.
        val openMajor = remember(nav) { { majorId: String -> nav.navigate("major/$majorId") } }

        val openUniversity = remember(nav) { { universityId: String -> nav.navigate("university/$universityId") } }

        val openStageAgeSetup = remember(nav) { { nav.navigate("stageAgeSetupBack") } }
        DisciplineScreen(api, appearanceRevision, openMajor, openUniversity, openStageAgeSetup)
    }
}
