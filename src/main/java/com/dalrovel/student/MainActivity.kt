/*
 * Hosts the Compose UI and, on creation, sets up notification channels, the daily schedule and the
 * notice poll worker. A notification route arrives as a string extra. It is read in onCreate on a
 * fresh start, or in onNewIntent, and posted to NotifyRouteBus. onStart and onStop flip
 * AppForeground visibility and push to the wear bridge after each change. The composition
 * remembers the token store, the API client and the privacy, stage-setup and intro-ads flags, and
 * passes them to MainContent as mutable state. Theme and locale are read again whenever
 * appearanceRefresh changes.
 */
package com.dalrovel.student

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.notify.AppForeground
import com.dalrovel.student.notify.NoticePollWorker
import com.dalrovel.student.notify.NotifyChannels
import com.dalrovel.student.notify.NotifyRouteBus
import com.dalrovel.student.notify.NotifyScheduler
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.LocalUiLocale
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.DalrovelAppearanceTheme
import com.dalrovel.student.wear.PhoneWearBridge

class MainActivity : ComponentActivity() {

    /**
     * 已存在的实例收到新 intent 时更新 intent 并转发通知路由。
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this intent rather than
        // the one that launched the activity.
        setIntent(intent)
        consumeNotifyRoute(intent)
    }

    override fun onStart() {
        super.onStart()
        AppForeground.setVisible(true)
        PhoneWearBridge.push(this)
    }

    override fun onStop() {
        // Visibility is cleared before super.onStop, so the wear push that follows sees the
        // activity as hidden.
        AppForeground.setVisible(false)
        PhoneWearBridge.push(this)
        super.onStop()
    }

    private fun consumeNotifyRoute(intent: Intent?) {
        // Returns when the intent is null or carries no route extra.
        val route = intent?.getStringExtra("zyb_route") ?: return
        // Removing the extra means a later read of the same intent finds nothing, so each route is
        // posted once.
        intent.removeExtra("zyb_route")
        NotifyRouteBus.post(route)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        NotifyChannels.ensure(applicationContext)
        NotifyScheduler.syncDaily(applicationContext)
        NoticePollWorker.schedule(applicationContext)
        // A non-null bundle means the activity is being recreated with its old intent, so the
        // route is not posted a second time.
        if (savedInstanceState == null) {
            consumeNotifyRoute(intent)
        }
        val overrideConfig = Configuration(resources.configuration)
        // Caps the system font scale at 1.15: a scale of 1.3 becomes 1.15, while 1.0 is left
        // unchanged. This runs before setContent, so the UI is built with the capped value.
        if (overrideConfig.fontScale > 1.15f) {
            overrideConfig.fontScale = 1.15f
            @Suppress("DEPRECATION")
            resources.updateConfiguration(overrideConfig, resources.displayMetrics)
        }
        setContent {
            // remember keeps one TokenStore and one ApiClient across recompositions; both are
            // built again only when the activity is recreated.
            val tokenStore = remember { TokenStore(applicationContext) }
            val apiClient = remember { ApiClient(applicationContext, tokenStore) }
            // The flags are read from preferences once per composition. MainContent receives the
            // MutableState objects and can change them, which recomposes this tree.
            val privacyAccepted = remember { mutableStateOf(AppConfig.privacyAccepted(applicationContext)) }
            val stageReady = remember {
                mutableStateOf(!StudentStageStore.needsSetup(applicationContext))
            }
            val introAdsDone = remember {
                mutableStateOf(!AppConfig.needsIntroAds(applicationContext))
            }
            val legalRoute = remember { mutableStateOf<String?>(null) }
            // The counter is used as a remember key: moving it from 0 to 1 makes the theme and
            // locale below be read from AppAppearancePrefs again.
            val appearanceRefresh = remember { mutableIntStateOf(0) }
            val uiTheme = remember(appearanceRefresh.intValue) {
                AppAppearancePrefs.theme(applicationContext)
            }
            val uiLocale = remember(appearanceRefresh.intValue) {
                AppAppearancePrefs.locale(applicationContext)
            }
            // The locale is provided outside the theme, so both DalrovelAppearanceTheme and its
            // content can read LocalUiLocale.
            CompositionLocalProvider(LocalUiLocale provides uiLocale) {
                DalrovelAppearanceTheme(uiTheme) {
                    val palette = LocalAppearancePalette.current
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = palette.surface
                    ) {
                        MainContent(
                            activity = this@MainActivity,
                            client = apiClient,
                            tokenStore = tokenStore,
                            legalRoute = legalRoute,
                            privacyAccepted = privacyAccepted,
                            stageReady = stageReady,
                            introAdsDone = introAdsDone,
                            appearanceRefresh = appearanceRefresh
                        )
                    }
                }
            }
        }
    }
}
