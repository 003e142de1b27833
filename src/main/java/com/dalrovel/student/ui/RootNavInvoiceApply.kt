/*
 * Reads the order id, amount and title from the back-stack entry's arguments and hands them, with
 * three navigation callbacks, to InvoiceApplyScreen. The login callback writes the shared loggedIn
 * state before calling goLogin.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orders.InvoiceApplyScreen

class RootNavInvoiceApply(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        val orderId = it.arguments?.getString("orderId") ?: ""
        // A missing or non-numeric amount falls back to 0.0: "12.50" parses to 12.5, and "abc"
        // gives 0.0.
        val amount = it.arguments?.getString("amount")?.toDoubleOrNull() ?: 0.0
        val title = it.arguments?.getString("title") ?: ""
        // Both the back and the to-list callbacks pop one entry. The trailing Unit drops
        // popBackStack's Boolean so the lambda is () -> Unit.
        val applyBack = remember(nav) { { nav.popBackStack(); Unit } }

        val applyToList = remember(nav) { { nav.popBackStack(); Unit } }

        val toLogin = remember(nav) {
            {
                loggedIn.value = false
                goLogin(nav)
            }
        }
        InvoiceApplyScreen(api, orderId, amount, title, applyBack, applyToList, toLogin)
    }
}
