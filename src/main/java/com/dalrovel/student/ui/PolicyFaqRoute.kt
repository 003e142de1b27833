/*
 * Renders the policy FAQ screen with the API client and a back action that pops the navigation
 * stack. It ignores the entry's arguments.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.policy.PolicyFaqScreen

class PolicyFaqRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembering the lambda with nav as its key keeps it stable across recompositions.
        PolicyFaqScreen(api, remember(nav) { { nav.popBackStack() } })
    }
}
