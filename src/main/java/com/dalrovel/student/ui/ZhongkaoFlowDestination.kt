/*
 * Shows the Zhongkao flow screen with the ApiClient and a back action. The entry and the animation
 * scope are received but never read, so this route takes no arguments.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.journey.ZhongkaoFlowScreen

internal class ZhongkaoFlowDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // The back lambda is created anew on each recomposition.
        ZhongkaoFlowScreen(api, { nav.popBackStack() })
    }
}
