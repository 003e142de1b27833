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
import com.dalrovel.student.ui.orders.InvoicesScreen

/**
 * Invoice list destination. Each callback is cached in its own group, so InvoicesScreen gets the
 * same lambda instances on every recomposition until nav becomes a different instance.
 */
class RootNavInvoices(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val loggedIn: MutableState<Boolean>,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    /**
     * Trace start and end are paired. Both sit behind isTraceInProgress, so no trace work happens
     * otherwise.
     */
    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changedFlags: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                -377321185, changedFlags, -1,
                "com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:849)"
            )
        }
        val api = api
        composer.startReplaceableGroup(1456023870)
        val controller = nav
        val key = nav
        // changedInstance must run before rememberedValue, because each call reads the next slot
        // of this group in order.
        val changed = composer.changedInstance(key)
        val remembered = composer.rememberedValue()

        // Composer.Empty means nothing is stored yet, as on first composition, so a new lambda is
        // built and stored.
        val invoices = if (changed || remembered == Composer.Empty) {
            val value: () -> Unit = { controller.popBackStack() }
            composer.updateRememberedValue(value)
            value
        } else {
            remembered
        } as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1456025802)
        val controller1 = nav
        val loggedIn_1 = loggedIn
        val key1 = nav
        val changed1 = composer.changedInstance(key1)
        val remembered1 = composer.rememberedValue()

        // Only nav is a key. A different loggedIn state passed in later is not picked up until nav
        // itself changes.
        val toLogin = if (changed1 || remembered1 == Composer.Empty) {
            val value_1 = {
                loggedIn_1.value = false
                goLogin(controller1)
            }
            composer.updateRememberedValue(value_1)
            value_1
        } else {
            remembered1
        } as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1456029984)
        val controller2 = nav
        val key2 = nav
        val changed2 = composer.changedInstance(key2)
        val remembered2 = composer.rememberedValue()

        // The route string goes to navigate unchanged, with no prefix added here.
        val goOrder = if (changed2 || remembered2 == Composer.Empty) {
            val value_2 = { route: String -> controller2.navigate(route) }
            composer.updateRememberedValue(value_2)
            value_2
        } else {
            remembered2
        } as Function1<String, Unit>
        composer.endReplaceableGroup()
        InvoicesScreen(api, invoices, toLogin, goOrder, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
