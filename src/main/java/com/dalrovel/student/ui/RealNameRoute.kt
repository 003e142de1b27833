/*
 * Shows the real name screen for one navigation destination, giving it the API client and a back
 * action that pops the shared controller's stack.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.profile.RealNameScreen

/**
 * Route content of RootNav's NavHost for the real name screen.
 */
internal class RealNameRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // The screen gets no user id or route arguments.
            RealNameScreen(
                api = api,
                onBack = { nav.popBackStack() },
            )
        }
}
