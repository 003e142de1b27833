package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.policy.PolicyDetailScreen
import java.net.URLDecoder
import kotlin.text.Charsets

class PolicyDetailRoute(private val api: ApiClient, private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing id argument becomes an empty string and is still passed to the screen.
        val raw = entry.arguments?.getString("id") ?: ""
        // Undoes URL encoding, e.g. "a%2Fb" becomes "a/b" and "+" a space; a malformed escape
        // throws.
        val id = URLDecoder.decode(raw, Charsets.UTF_8.name())
        PolicyDetailScreen(api, id, remember(nav) { { nav.popBackStack() } })
    }
}
