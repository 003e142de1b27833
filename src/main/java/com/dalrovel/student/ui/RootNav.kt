/*
 * Hosts the root navigation. It creates the NavController, derives the current route, and marks
 * the bottom bar visible only on the five tab routes before handing everything to RootNavContent.
 * For as long as the controller exists, it collects NotifyRouteBus. It also provides the login
 * gate, the news-detail helper and the bottom bar that other screens use.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.NotifyRouteBus
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.ui.guide.LocalGuideAnchors
import com.dalrovel.student.ui.home.NewsItem
import com.dalrovel.student.ui.layout.LocalTabBarVisible
import com.dalrovel.student.ui.layout.TabChrome
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.ZybColors

/** 底部五个标签页的路由，通知路由落在其中之一时按标签页方式切换。 */
private val ROOT_TABS = listOf("home", "university", "discipline", "ai", "profile")

/**
 * 根导航：持有 NavController、当前路由、底栏显隐、外观版本、登录态与首页引导开关，
 * 并把通知点击带来的路由交给 NotifyRouteCollector。
 */
@Composable
fun RootNav(api: ApiClient, tokenStore: TokenStore, appearanceRefresh: MutableIntState) {
    val context = LocalContext.current
    val nav = rememberNavController()
    val backStackEntry by nav.currentBackStackEntryAsState()
    // Until the graph has an entry, the route is "", so showBar stays false until a tab route such
    // as "home" is current.
    val route = backStackEntry?.destination?.route.orEmpty()
    val showBar = route in ROOT_TABS
    // Reading intValue here subscribes RootNav to the counter, so each bump recomposes it and
    // passes the new revision down.
    val appearanceRevision = appearanceRefresh.intValue
    // Remembering on the state object keeps one lambda instance across recompositions, so anything
    // keyed on it does not see a change. The trailing Unit makes the lambda return Unit.
    val onAppearanceChanged = remember(appearanceRefresh) { { appearanceRefresh.intValue++; Unit } }
    // This is read from tokenStore only at first composition. After that it changes only through
    // this state, for example on logout in ProfileRoute.
    val loggedIn = remember { mutableStateOf(tokenStore.isLoggedIn()) }
    val showCloudGuide = remember { mutableStateOf(false) }
    // 同一张锚点表既提供给各页面登记，也交给引导浮层读取。
    val guideAnchors = remember { mutableStateMapOf<String, Rect>() }
    val scope = rememberCoroutineScope()
    // Keyed on nav, so the collection lasts as long as this NavController. Because a StateFlow
    // hands its current value to a new collector, a route posted before RootNav started is still
    // delivered.
    LaunchedEffect(nav) {
        NotifyRouteBus.route.collect(NotifyRouteCollector(nav, ROOT_TABS, tokenStore, scope))
    }
    CompositionLocalProvider(
        LocalGuideAnchors provides guideAnchors,
        LocalTabBarVisible provides showBar,
    ) {
        RootNavContent(
            route = route,
            nav = nav,
            showBar = showBar,
            appearanceRevision = appearanceRevision,
            context = context,
            guideAnchors = guideAnchors,
            api = api,
            uiLocale = LocalUiLocale.current,
            tokenStore = tokenStore,
            onAppearanceChanged = onAppearanceChanged,
            loggedIn = loggedIn,
            showCloudGuide = showCloudGuide,
        )()
    }
}

/** 需要登录的入口：未登录先去登录页，已登录直接执行。 */
fun requireLogin(tokenStore: TokenStore, nav: NavHostController, block: () -> Unit) {
    // Login is checked against tokenStore at click time, not against the remembered loggedIn
    // state.
    if (tokenStore.isLoggedIn()) block() else goLogin(nav)
}

/** 打开登录页；登录成功后 LoginDestination 弹栈回到发起页。 */
fun goLogin(nav: NavHostController) {
    // launchSingleTop keeps repeated taps from stacking several login pages.
    nav.navigate("login") { launchSingleTop = true }
}

/** 资讯、政策与攻略条目都由资讯详情页按 id 加载。 */
fun openNewsItem(nav: NavHostController, n: NewsItem) {
    // Uri.encode escapes "/" and other reserved characters, so the id stays a single segment for
    // "newsDetail/{id}". For example, "a/b" becomes "a%2Fb".
    nav.navigate("newsDetail/${Uri.encode(n.id)}")
}

/**
 * Lays out five equal-width items in a fixed order with fixed icons. The caller supplies the
 * labels, selection flags and click handlers.
 */
@Composable
fun IosStyleBottomBar(
    labelHome: String,
    labelTab2: String,
    labelTab3: String,
    labelAi: String,
    labelMe: String,
    selectedHome: Boolean,
    selectedTab2: Boolean,
    selectedTab3: Boolean,
    selectedAi: Boolean,
    selectedMe: Boolean,
    onHome: () -> Unit,
    onTab2: () -> Unit,
    onTab3: () -> Unit,
    onAi: () -> Unit,
    onMe: () -> Unit,
) {
    val palette = LocalAppearancePalette.current
    // Because the background comes before navigationBarsPadding, the bar color extends under the
    // system navigation bar. The later height then applies to the area above that inset, so the
    // total height is barBody plus the inset.
    Row(
        Modifier
            .fillMaxWidth()
            .background(palette.tabBar)
            .navigationBarsPadding()
            .height(TabChrome.barBody),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BottomBarItem(Icons.Rounded.Home, labelHome, selectedHome, onHome)
        BottomBarItem(Icons.Rounded.School, labelTab2, selectedTab2, onTab2)
        BottomBarItem(Icons.Rounded.Explore, labelTab3, selectedTab3, onTab3)
        BottomBarItem(Icons.Rounded.SmartToy, labelAi, selectedAi, onAi)
        BottomBarItem(Icons.Rounded.AccountCircle, labelMe, selectedMe, onMe)
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.BottomBarItem(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val palette = LocalAppearancePalette.current
    // A selected item uses the primary color and a semibold label; other items use
    // palette.textMuted and normal weight.
    val tint = if (selected) ZybColors.primary else palette.textMuted
    Column(
        Modifier.weight(1f).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null because the label text below already names the item.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp))
        Text(label, color = tint, fontSize = 11.sp, fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal)
    }
}
