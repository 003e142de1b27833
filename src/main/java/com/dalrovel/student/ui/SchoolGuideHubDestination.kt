/*
 * Shows the school-guide hub and turns its two callbacks into navigation: one pops the back stack,
 * and the other opens the chosen stage's route.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.SchoolGuideHubScreen

internal class SchoolGuideHubDestination(private val nav: NavHostController) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // These lambdas are not remembered, so each recomposition passes new instances. A stage
        // whose key is "k" opens "schoolStage/k".
        SchoolGuideHubScreen(
            { nav.popBackStack() },
            { s: K12Stage ->
                nav.navigate("schoolStage/" + s.key)
            },
        )
    }
}
