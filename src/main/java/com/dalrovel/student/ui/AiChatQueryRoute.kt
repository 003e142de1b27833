package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.dalrovel.student.data.ApiClient

class AiChatQueryRoute(private val api: ApiClient) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val q: String? = entry.arguments?.getString("q")
        // Navigation has already decoded the argument. A missing "q" becomes an empty string.
        val decoded: String = q.orEmpty()
        // A blank query opens the chat without a prefilled prompt
        com.dalrovel.student.ui.ai.AiChatScreen(
            api = api,
            initialQuestion = decoded.takeIf { value -> value.isNotBlank() },
        )
    }
}
