/*
 * Hosts the settings screen as a navigation destination. It passes the API client and the
 * appearance callback, plus a login flag read from the token store each time it composes.
 * Replaying the guide calls CloudGuideCatalog.resetAll, replaces settings with a single home entry
 * and raises the shared showCloudGuide flag. Privacy and agreement open their routes.
 */
package com.dalrovel.student.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.ui.settings.SettingsScreen

internal class SettingsDestination(
    private val nav: NavHostController,
    private val context: Context,
    private val onAppearanceChanged: () -> Unit,
    private val api: ApiClient,
    private val tokenStore: TokenStore,
    private val showCloudGuide: MutableState<Boolean>,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // In onReplayGuide the pop runs before the home navigation, so settings is removed rather
        // than left under home. showCloudGuide is set only after home has been requested.
        SettingsScreen(
            onBack = { nav.popBackStack() },
            onReplayGuide = {
                CloudGuideCatalog.resetAll(context)
                nav.popBackStack()
                nav.navigate("home") { launchSingleTop = true }
                showCloudGuide.value = true
            },
            onPrivacy = { nav.navigate("privacy") },
            onAgreement = { nav.navigate("agreement") },
            onAppearanceChanged = onAppearanceChanged,
            api = api,
            loggedIn = tokenStore.isLoggedIn(),
        )
    }
}
