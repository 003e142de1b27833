package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.stage.StageAgeSetupScreen

/**
 * Route content of RootNav's NavHost for the stage age setup screen that continues to home.
 */
internal class StageAgeSetupWithHomeRoute(
    private val tokenStore: TokenStore,
    private val onAppearanceChanged: () -> Unit,
    private val nav: NavHostController,
    private val api: ApiClient,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // Same fallback as the plain setup route: user id first, then phone, and null if
            // neither is stored.
            val uid = tokenStore.userId() ?: tokenStore.phone()
            // onFinished pops before navigating, so home replaces this screen instead of stacking
            // above it; launchSingleTop avoids a second home on top.
            StageAgeSetupScreen(
                false,
                onFinished = {
                    // Leave this route, then open home as a single-top destination
                    onAppearanceChanged()
                    nav.popBackStack()
                    nav.navigate("home") { launchSingleTop = true }
                },
                onBack = { nav.popBackStack() },
                api = api,
                userId = uid,
            )
        }
}
