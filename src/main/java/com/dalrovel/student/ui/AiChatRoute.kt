/*
 * Shows the AI chat screen with only the API client; the back-stack entry is not read, so no
 * question is prefilled.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.dalrovel.student.data.ApiClient

class AiChatRoute(private val api: ApiClient) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        com.dalrovel.student.ui.ai.AiChatScreen(api)
    }
}
