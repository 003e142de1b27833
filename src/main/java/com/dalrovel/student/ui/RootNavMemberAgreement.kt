/*
 * Shows MemberAgreementScreen with one callback that pops the current back-stack entry.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dalrovel.student.ui.orders.MemberAgreementScreen

class RootNavMemberAgreement(
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Unit drops popBackStack's Boolean to give the () -> Unit the screen takes. remember(nav)
        // keeps one lambda per controller.
        val memberBack = remember(nav) { { nav.popBackStack(); Unit } }
        MemberAgreementScreen(memberBack)
    }
}
