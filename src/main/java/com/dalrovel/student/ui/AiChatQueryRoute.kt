package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.dalrovel.student.data.ApiClient
import kotlin.text.Charsets

class AiChatQueryRoute(private val api: ApiClient) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val q: String? = entry.arguments?.getString("q")
        // A missing "q" decodes to an empty string. '+' becomes a space, and a malformed %-escape
        // makes decode throw IllegalArgumentException.
        val decoded: String =
            java.net.URLDecoder.decode(q.orEmpty(), Charsets.UTF_8.name())
        // A blank query opens the chat without a prefilled prompt
        com.dalrovel.student.ui.ai.AiChatScreen(
            api = api,
            initialQuestion = decoded.takeIf { value -> value.isNotBlank() },
        )
    }
}
