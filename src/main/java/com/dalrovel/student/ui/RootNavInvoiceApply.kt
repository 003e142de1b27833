package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orders.InvoiceApplyScreen

class RootNavInvoiceApply(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    /**
     * Arguments are read again on every recomposition and are not remembered.
     */
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changedFlags: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                193908158, changedFlags, -1,
                "com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:867)"
            )
        }
        val api = api
        // arguments may be null. A missing orderId becomes "".
        val orderArguments = it.arguments
        val orderIdArgument = orderArguments?.getString("orderId")
        val orderId = orderIdArgument ?: ""
        val amountArguments = it.arguments
        val amountArgument = amountArguments?.getString("amount")
        // The amount arrives as a string. "12.50" gives 12.5, while a missing or unparseable value
        // such as "abc" gives 0.0.
        val amount = (amountArgument?.toDoubleOrNull()) ?: 0.0
        val titleArguments = it.arguments
        val titleArgument = titleArguments?.getString("title")
        // A missing title becomes "".
        val title = titleArgument ?: ""
        composer.startReplaceableGroup(1456058558)
        val controller = nav
        val key = nav
        val changed = composer.changedInstance(key)
        val remembered = composer.rememberedValue()

        val applyBack = if (changed || remembered == Composer.Empty) {
            val value: () -> Unit = { controller.popBackStack() }
            composer.updateRememberedValue(value)
            value
        } else {
            remembered
        } as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1456060254)
        val controller1 = nav
        val key1 = nav
        val changed1 = composer.changedInstance(key1)
        val remembered1 = composer.rememberedValue()

        // Currently does the same single popBackStack as applyBack, but has its own group and
        // slot, so each is cached separately.
        val applyToList = if (changed1 || remembered1 == Composer.Empty) {
            val value_1: () -> Unit = { controller1.popBackStack() }
            composer.updateRememberedValue(value_1)
            value_1
        } else {
            remembered1
        } as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1456062186)
        val controller2 = nav
        val loggedIn_1 = loggedIn
        val key2 = nav
        val changed2 = composer.changedInstance(key2)
        val remembered2 = composer.rememberedValue()

        // loggedIn is set to false before goLogin runs. Only nav is a cache key, so a new loggedIn
        // state is not seen until nav changes.
        val toLogin = if (changed2 || remembered2 == Composer.Empty) {
            val value_2 = {
                loggedIn_1.value = false
                goLogin(controller2)
            }
            composer.updateRememberedValue(value_2)
            value_2
        } else {
            remembered2
        } as Function0<Unit>
        composer.endReplaceableGroup()
        InvoiceApplyScreen(api, orderId, amount, title, applyBack, applyToList, toLogin, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
