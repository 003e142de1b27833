/*
 * Shows the graduate screen for one navigation destination and maps its callbacks onto the shared
 * controller: back pops the stack, and the data callback opens graduateData with whatever tab the
 * screen hands it.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.graduate.GraduateScreen

/**
 * Route content of RootNav's NavHost for the graduate screen.
 */
internal class GraduateRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
            // The member payment route is built with taskId and productId left empty and scene set
            // to member.
            GraduateScreen(
                api = api,
                onBack = { nav.popBackStack() },
                // Membership payment is only opened behind the login check
                onGoMember = {
                    requireLogin(tokenStore, nav) { nav.navigate("payment?taskId=&productId=&scene=member") }
                },
                onGoGraduateData = { tab -> nav.navigate("graduateData?tab=$tab") },
            )
        }
}
