/*
 * Draws the bottom tab bar from the current route, or draws nothing when showBar is false. It
 * picks five localized labels, and the second label depends on the stored student stage profile.
 * It sets one selection flag per tab by comparing the route. It also builds one stable click
 * callback per tab, and all of these go to IosStyleBottomBar.
 */
package com.dalrovel.student.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.home.StageLayoutConfig

class RootNavTabBarContent(
    private val showBar: Boolean,
    private val uiLocale: AppAppearancePrefs.UiLocale,
    private val route: String,
    private val appearanceRevision: Int,
    private val nav: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke() {
        if (showBar) {
            val labelHome = L10n.t(uiLocale, "tab_home")
            // This reads the stage profile only when route or appearanceRevision changes, not on
            // every recomposition.
            val labelTab2 = remember(route, appearanceRevision) {
                val prof = StudentStageStore.load(context)
                // Before setup is done, a fixed default string is used and the stage layout is not
                // consulted.
                val t2 = if (prof.setupDone) StageLayoutConfig.layoutFor(prof.stage, prof.grade).tab2 else "\u9662\u6821"
                // Only that one tab2 value is translated through L10n.tz; every other value shows
                // the tab_univ label.
                if (t2 == "\u5b66\u6821") L10n.tz(uiLocale, "\u5b66\u6821") else L10n.t(uiLocale, "tab_univ")
            }
            val labelTab3 = L10n.tz(uiLocale, "\u5fd7\u613f")
            val labelAi = L10n.t(uiLocale, "tab_ai")
            val labelMe = L10n.t(uiLocale, "tab_me")
            val selHome = route == "home"
            // Only this tab matches by prefix, so "university/12" selects tab2, while
            // "discipline/3" selects no tab.
            val selTab2 = route.startsWith("university")
            val selTab3 = route == "discipline"
            val selAi = route == "ai"
            val selMe = route == "profile"
            // Keyed on nav, each callback stays the same object across recompositions until the
            // controller changes. launchSingleTop stops a repeated tap from stacking a second copy
            // of the current tab. Unlike NotifyRouteCollector, these taps push onto the existing
            // back stack without popping it.
            val onHomeTab = remember(nav) {
                { nav.navigate("home") { launchSingleTop = true }; Unit }
            }
            val onTab2 = remember(nav) {
                { nav.navigate("university") { launchSingleTop = true }; Unit }
            }
            val onTab3 = remember(nav) {
                { nav.navigate("discipline") { launchSingleTop = true }; Unit }
            }
            val onTabAi = remember(nav) {
                { nav.navigate("ai") { launchSingleTop = true }; Unit }
            }
            val onTabMe = remember(nav) {
                { nav.navigate("profile") { launchSingleTop = true }; Unit }
            }
            IosStyleBottomBar(
                labelHome = labelHome,
                labelTab2 = labelTab2,
                labelTab3 = labelTab3,
                labelAi = labelAi,
                labelMe = labelMe,
                selectedHome = selHome,
                selectedTab2 = selTab2,
                selectedTab3 = selTab3,
                selectedAi = selAi,
                selectedMe = selMe,
                onHome = onHomeTab,
                onTab2 = onTab2,
                onTab3 = onTab3,
                onAi = onTabAi,
                onMe = onTabMe
            )
        }
    }
}
