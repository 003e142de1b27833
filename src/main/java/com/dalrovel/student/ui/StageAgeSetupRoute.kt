/*
 * Shows the stage age setup screen for one navigation destination and returns to the previous
 * entry when the user finishes or goes back. Finishing also runs the appearance callback given at
 * construction.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.stage.StageAgeSetupScreen

/**
 * Route content of RootNav's NavHost for the stage age setup screen.
 */
internal class StageAgeSetupRoute(
    private val tokenStore: TokenStore,
    private val onAppearanceChanged: () -> Unit,
    private val nav: NavHostController,
    private val api: ApiClient,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Falls back to the stored phone when no user id is stored, and stays null if neither
            // exists.
            val uid = tokenStore.userId() ?: tokenStore.phone()
            StageAgeSetupScreen(
                false,
                onFinished = {
                    // Notify the shell, then leave this route
                    onAppearanceChanged()
                    nav.popBackStack()
                },
                onBack = { nav.popBackStack() },
                api = api,
                userId = uid,
            )
        }
}
