/*
 * Wires the login screen into navigation as a composable destination that takes the animation
 * scope and back stack entry. A successful login sets the shared loggedIn state, then returns to
 * the previous screen or falls back to home. The back, privacy and agreement callbacks pop the
 * stack or push named routes on the same controller.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.auth.LoginScreen

internal class LoginDestination(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        LoginScreen(
            api = api,
            onLoginSuccess = { loginThenHome(controller = nav, loggedIn = loggedIn) },
            onBack = { nav.popBackStack() },
            onPrivacy = { nav.navigate("privacy") },
            onAgreement = { nav.navigate("agreement") },
        )
    }

    private companion object {
        fun loginThenHome(
            controller: NavHostController,
            loggedIn: MutableState<Boolean>,
        ) {
            // The shared flag is set first, whether the pop below succeeds or home has to be
            // opened.
            loggedIn.value = true
            // Go home when there is no earlier screen to return to.
            if (!controller.popBackStack()) {
                // The pop returned false, so there was nothing to return to; launchSingleTop keeps
                // a second copy of home from stacking if home is already on top.
                controller.navigate("home") { launchSingleTop = true }
            }
        }
    }
}
