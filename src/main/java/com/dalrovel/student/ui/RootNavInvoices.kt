/*
 * Wires the invoices destination. InvoicesScreen gets a back callback, a login callback that
 * clears the shared loggedIn flag before calling goLogin, and a callback that navigates to any
 * route string the screen supplies.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orders.InvoicesScreen

class RootNavInvoices(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val invoices = remember(nav) { { nav.popBackStack(); Unit } }

        val toLogin = remember(nav) {
            {
                loggedIn.value = false
                goLogin(nav)
            }
        }

        // The route is used as given, so the screen has to build a full route that is registered
        // on this controller.
        val goOrder = remember(nav) { { route: String -> nav.navigate(route) } }
        InvoicesScreen(api, invoices, toLogin, goOrder)
    }
}
