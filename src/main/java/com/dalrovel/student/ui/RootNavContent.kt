/*
 * Builds the app's root screen: a transparent Scaffold holding the tab bar and the navigation
 * host, with a floating robot dock, guide overlays and the update host stacked above it in one
 * full-size Box. The class is itself a composable lambda, and every value it reads arrives through
 * the constructor. It writes back through two MutableState flags, loggedIn and showCloudGuide. The
 * home-page guide is driven by showCloudGuide, while per-page guides go through
 * CloudGuideBus.active. The help-video actions clear both of these before navigating, so no guide
 * overlay is left over the video page.
 */
package com.dalrovel.student.ui

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.ui.ai.FloatingRobotDock
import com.dalrovel.student.ui.ai.RobotHelpItem
import com.dalrovel.student.ui.guide.CloudFloatGuideOverlay
import com.dalrovel.student.ui.guide.CloudGuideBus
import com.dalrovel.student.ui.guide.CloudGuideCatalog
import com.dalrovel.student.ui.helpvideo.HelpVideoCatalog
import com.dalrovel.student.ui.layout.TabChrome
import com.dalrovel.student.ui.update.AppUpdateHost

/**
 * All inputs are read-only constructor fields, so changed inputs (route, showBar,
 * appearanceRevision) take effect only through a newly built instance.
 */
internal class RootNavContent(
    private val route: String,
    private val nav: NavHostController,
    private val showBar: Boolean,
    private val appearanceRevision: Int,
    private val context: Context,
    private val guideAnchors: SnapshotStateMap<String, Rect>,
    private val api: ApiClient,
    private val uiLocale: AppAppearancePrefs.UiLocale,
    private val tokenStore: TokenStore,
    private val onAppearanceChanged: () -> Unit,
    private val loggedIn: MutableState<Boolean>,
    private val showCloudGuide: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Box draws later children above earlier ones, so the dock, the overlays and the update
        // host all layer over the Scaffold content in the order they appear below.
        Box(Modifier.fillMaxSize()) {
            // The tab-bar content object is built and invoked at once inside the slot, and showBar
            // is passed through for it to handle.
            Scaffold(
                bottomBar = { RootNavTabBarContent(
                    showBar = showBar,
                    uiLocale = uiLocale,
                    route = route,
                    appearanceRevision = appearanceRevision,
                    nav = nav,
                    context = context
                )() },
                containerColor = Color.Transparent
            ) { padding ->
                RootNavHost(
                    nav = nav,
                    pad = padding,
                    api = api,
                    tokenStore = tokenStore,
                    appearanceRevision = appearanceRevision,
                    onAppearanceChanged = onAppearanceChanged,
                    context = context,
                    loggedInState = loggedIn,
                    showCloudGuideState = showCloudGuide
                )
            }
            val localPage = CloudGuideBus.page
            // An empty route is treated the same as "home", and the same test is repeated for the
            // home overlay further down.
            val onHome = route == "home" || route.isEmpty()
            // On home, the video is looked up by the fixed key "android-home", which is also the
            // home overlay's guideKey. Elsewhere it uses the bus page key, which may be null.
            val helpVideo = HelpVideoCatalog.forPage(if (onHome) "android-home" else localPage?.key, route)
            val showRobot = route != "ai" && route != "login"
            // Keying remember on nav keeps one lambda across recompositions, and launchSingleTop
            // stops repeated taps from stacking copies of the AI destination.
            val onRobotAi = remember(nav) { { nav.navigate("ai") { launchSingleTop = true } } }
            // The dock's bottom inset uses the larger scroll clearance while the tab bar is shown
            // and the compact clearance otherwise.
            val robotMainClearance = if (showBar) TabChrome.scrollClearance else TabChrome.compactClearance
            val robotHelpItems = listOf(
                RobotHelpItem(
                    label = "本页引导",
                    enabled = onHome || localPage != null,
                    onClick = remember(onHome, localPage) {
                        {
                            // Home opens the flag-driven overlay; other pages hand their
                            // registered page to the bus. These are the same two cases that set
                            // enabled.
                            if (onHome) {
                                showCloudGuide.value = true
                            } else if (localPage != null) {
                                CloudGuideBus.show(localPage)
                            }
                        }
                    }
                ),
                RobotHelpItem(
                    label = "本页操作视频",
                    enabled = helpVideo != null,
                    onClick = remember(nav, helpVideo) {
                        {
                            // Clearing both guide sources before navigating keeps any guide
                            // overlay from drawing over the video page.
                            CloudGuideBus.active = null
                            showCloudGuide.value = false
                            // With no matching video the id is empty, e.g. helpVideo null gives
                            // "helpVideos?id=", the same route the next item uses.
                            nav.navigate("helpVideos?id=${helpVideo?.id ?: ""}") { launchSingleTop = true }
                        }
                    }
                ),
                RobotHelpItem(
                    label = "全部操作视频",
                    onClick = remember(nav) {
                        {
                            CloudGuideBus.active = null
                            showCloudGuide.value = false
                            nav.navigate("helpVideos?id=") { launchSingleTop = true }
                        }
                    }
                ),
                RobotHelpItem(
                    label = "问 AI 助手",
                    onClick = remember(nav) { { nav.navigate("ai") { launchSingleTop = true } } }
                ),
                RobotHelpItem(
                    label = "查看全部指引",
                    onClick = remember(context, nav) {
                        {
                            // The flag is set after navigate, and the home overlay draws only once
                            // both the flag is set and the route is home.
                            CloudGuideCatalog.resetAll(context)
                            CloudGuideBus.active = null
                            nav.navigate("home") { launchSingleTop = true }
                            showCloudGuide.value = true
                        }
                    }
                )
            )
            FloatingRobotDock(
                visible = showRobot,
                onOpen = onRobotAi,
                bottomInsetDp = robotMainClearance.value,
                refreshTick = appearanceRevision,
                helpMenu = robotHelpItems
            )
            // A page guide shows whenever the bus holds one, and dismissing it only clears the
            // bus.
            CloudGuideBus.active?.let { activeGuide ->
                CloudFloatGuideOverlay(
                    guideKey = activeGuide.key,
                    steps = activeGuide.steps,
                    visible = true,
                    onDismiss = remember { { CloudGuideBus.active = null } },
                    anchors = guideAnchors
                )
            }
            // Drawn after the bus overlay, so the home guide sits on top if both are present.
            val cloudGuideForHome = showCloudGuide.value && (route == "home" || route.isEmpty())
            if (cloudGuideForHome) {
                CloudFloatGuideOverlay(
                    guideKey = "android-home",
                    steps = CloudGuideCatalog.homeSteps,
                    visible = true,
                    onDismiss = remember {
                        {
                            showCloudGuide.value = false
                        }
                    },
                    anchors = guideAnchors
                )
            }
            // As the last child, the update host's content is layered above everything else in the
            // Box.
            AppUpdateHost(api)
        }
    }
}
