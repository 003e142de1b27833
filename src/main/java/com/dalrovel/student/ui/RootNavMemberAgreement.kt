package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.ui.orders.MemberAgreementScreen

/**
 * Needs only nav. The single callback pops one back-stack entry.
 */
class RootNavMemberAgreement(
    private val nav: NavHostController,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {

    override fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changedFlags: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                765137501, changedFlags, -1,
                "com.dalrovel.student.ui.RootNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RootNav.kt:881)"
            )
        }
        composer.startReplaceableGroup(1456070302)
        val controller = nav
        val key = nav
        val changed = composer.changedInstance(key)
        val remembered = composer.rememberedValue()

        // Built on first composition or when nav is a different instance. Otherwise the stored
        // lambda is reused.
        val memberBack = if (changed || remembered == Composer.Empty) {
            val value: () -> Unit = { controller.popBackStack() }
            composer.updateRememberedValue(value)
            value
        } else {
            remembered
        } as Function0<Unit>
        composer.endReplaceableGroup()
        MemberAgreementScreen(memberBack, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
