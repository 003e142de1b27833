/*
 * Opens the help video screen at the video named by the optional id argument, and pops the back
 * stack when the screen asks to go back.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class HelpVideoRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Null when absent and passed on unchanged.
        val id: String? = entry.arguments?.getString("id")
        val onBack: () -> Unit = { nav.popBackStack() }
        com.dalrovel.student.ui.helpvideo.HelpVideoScreen(
            initialId = id,
            onBack = onBack,
        )
    }
}
