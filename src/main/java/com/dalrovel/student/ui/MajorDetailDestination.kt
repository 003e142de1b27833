/*
 * Turns a major-detail back-stack entry into a MajorDetailScreen call. It reads the required "id"
 * argument and passes the ApiClient along with three callbacks that act on the NavHostController:
 * go back, open another major, or open a university.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.university.MajorDetailScreen

/**
 * Body of the major-detail route, in the (scope, entry) shape that a composable navigation route
 * takes.
 */
internal class MajorDetailDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // Each !! throws if the entry has no arguments or no "id" string, so the route must
        // declare that argument.
        val id: String = it.arguments!!.getString("id")!!
        // remember(nav) keeps each callback the same instance across recompositions until nav
        // changes.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val onMajorClick: (String) -> Unit = remember(nav) {
            { mid: String ->
                nav.navigate("major/" + mid)
            }
        }
        // The lambda's id parameter shadows the route id, so "u7" navigates to "university/u7" and
        // not to the major's id.
        val onUniversityClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate("university/" + id) } }
        // The screen compares each argument itself.
        MajorDetailScreen(
            api,
            id,
            onBack,
            onMajorClick,
            onUniversityClick,
        )
    }
}
