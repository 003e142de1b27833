package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.recommend.MyReportsScreen

class RootNavMyReports(
    private val api: ApiClient,
    private val nav: NavHostController,
    private val tokenStore: TokenStore,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changedFlags: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                1336366844, changedFlags, -1,
                "com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:884)"
            )
        }
        val api = api
        composer.startReplaceableGroup(1456075518)
        val controller = nav
        val key = nav
        val changed = composer.changedInstance(key)
        val remembered = composer.rememberedValue()

        val myReportsBack = if (changed || remembered == Composer.Empty) {
            val value: () -> Unit = { controller.popBackStack() }
            composer.updateRememberedValue(value)
            value
        } else {
            remembered
        } as Function0<Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1456077339)
        val controller1 = nav
        val key1 = nav
        val changed1 = composer.changedInstance(key1)
        val remembered1 = composer.rememberedValue()

        val openSubmittedReport = if (changed1 || remembered1 == Composer.Empty) {
            // The prefix check is case-sensitive. "GR_12" goes to "graduate?taskId=GR_12" with the
            // prefix kept, while "55" or "gr_1" goes to "report/55" or "report/gr_1".
            val value_1 = { id: String ->
                if (id.startsWith("GR_")) {
                    controller1.navigate("graduate?taskId=" + id)
                } else {
                    controller1.navigate("report/$id")
                }
            }
            composer.updateRememberedValue(value_1)
            value_1
        } else {
            remembered1
        } as Function1<String, Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(1456082902)
        val store = tokenStore
        val controller2 = nav
        val store_1 = store
        val key2 = nav
        // Uses `or` rather than `||`, so both changedInstance calls always run. Each call reads
        // its own slot, and skipping one would shift the slots that follow.
        val changed2 = composer.changedInstance(store_1) or
            composer.changedInstance(key2)
        val remembered2 = composer.rememberedValue()

        // Rebuilt when either tokenStore or nav is a different instance.
        val startReportAgain = if (changed2 || remembered2 == Composer.Empty) {
            // Navigation to "recommend" is handed to requireLogin as a block rather than called
            // directly.
            val value_2 = {
                requireLogin(store_1, controller2) { controller2.navigate("recommend") }
            }
            composer.updateRememberedValue(value_2)
            value_2
        } else {
            remembered2
        } as Function0<Unit>
        composer.endReplaceableGroup()
        MyReportsScreen(api, myReportsBack, openSubmittedReport, startReportAgain, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
