package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.orgimport.OrgImportPendingScreen

/**
 * Route content of RootNav's NavHost for the "orgImport" route (institution imports awaiting
 * confirmation), opened from the profile page.
 */
internal class OrgImportRoute(
    private val api: ApiClient,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OrgImportPendingScreen(
            api = api,
            onBack = { nav.popBackStack() },
            onNeedLogin = { goLogin(nav) },
        )
    }
}
