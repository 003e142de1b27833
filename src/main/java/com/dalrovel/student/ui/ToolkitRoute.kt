/*
 * Renders the toolkit screen with the API client and two remembered actions: one pops the stack
 * and one opens a history route.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.toolkit.ToolkitScreen

class ToolkitRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The history action pushes the gaokaoHistory route with its tab query argument set to
        // scoreline.
        ToolkitScreen(api, onBack = remember(nav) { { nav.popBackStack() } }, onOpenHistory = remember(nav) { { nav.navigate("gaokaoHistory?tab=scoreline") } })
    }
}
