/*
 * Renders the study screen with the API client and a remembered back action that pops the
 * navigation stack.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.study.StudyScreen

class StudyRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The remember key is nav, so a new controller gets a new pop lambda.
        StudyScreen(api, remember(nav) { { nav.popBackStack() } })
    }
}
