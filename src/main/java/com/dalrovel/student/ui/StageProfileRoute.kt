/*
 * Shows the stage profile screen for one navigation destination, giving it the user id, a back
 * action and a forward route to interestGrow.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.stage.StageProfileScreen

/**
 * Route content of RootNav's NavHost for the stage profile screen.
 */
internal class StageProfileRoute(
    private val api: ApiClient,
    private val tokenStore: TokenStore,
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Tries the stored user id, then the phone, then an empty string, so the screen never
            // receives null and gets an empty id when nothing is stored.
            val uid = tokenStore.userId() ?: tokenStore.phone() ?: ""
            StageProfileScreen(
                api = api,
                userId = uid,
                onBack = { nav.popBackStack() },
                onInterestGrow = { nav.navigate("interestGrow") },
            )
        }
}
