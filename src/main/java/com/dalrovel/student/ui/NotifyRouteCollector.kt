/*
 * Turns each route string sent through a flow into a navigation call. Null and blank values are
 * ignored. Other values wait for the navigation graph and then call NotifyRouteBus.consume. Next
 * the value is mapped to a route and checked against login for protected routes. Then it is
 * navigated to, with tab routes and other routes handled differently.
 */
package com.dalrovel.student.ui

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.NotifyRouteBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class NotifyRouteCollector(
    private val nav: NavHostController,
    private val tabs: List<String>,
    private val tokenStore: TokenStore,
    private val scope: CoroutineScope
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val raw = value ?: return
        if (raw.isBlank()) {
            return
        }
        // Wait until the nav graph has a current destination
        while (nav.currentBackStackEntry == null) {
            // This polls every 100 ms with no timeout, so emit stays suspended until an entry
            // exists.
            delay(100L)
        }
        // This runs once for each non-blank value, after the wait and before mapping or the login
        // check.
        NotifyRouteBus.consume()
        // For example, "report:42" becomes "report/42", "helpVideos:7" becomes "helpVideos?id=7",
        // and an unknown value such as "foo" becomes "home".
        val resolved = when {
            raw.startsWith("report:") -> "report/${raw.removePrefix("report:")}"
            raw.startsWith("helpVideos:") -> "helpVideos?id=${raw.removePrefix("helpVideos:")}"
            raw in setOf("myReports", "graduate", "recommend", "interestGrow", "settings", "notices") -> raw
            raw in tabs -> raw
            else -> "home"
        }
        // Report detail routes and the three named routes need a login; without one the user is
        // sent to login and no navigation happens.
        if ((resolved.startsWith("report/") || resolved in setOf("myReports", "graduate", "recommend")) && !tokenStore.isLoggedIn()) {
            goLogin(nav)
            return
        }
        // Any exception from navigate, such as an unknown route, is swallowed, so emit does not
        // fail.
        runCatching {
            if (resolved in tabs) {
                nav.navigate(resolved) {
                    // For tabs, popping to the start destination and saving or restoring state
                    // gives each tab its own back stack.
                    popUpTo(nav.graph.findStartDestination().id) {
                        saveState = true
                    }
                    launchSingleTop = true
                    restoreState = true
                }
            } else {
                nav.navigate(resolved) {
                    launchSingleTop = true
                }
            }
        }
    }
}
