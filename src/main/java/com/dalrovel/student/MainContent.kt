/*
 * Shows one gate screen at a time and then the root navigation. The when picks the first branch
 * whose condition holds, so the branch order is the screen order. Passing a gate writes its flag
 * through AppConfig, for consent and intro, and flips the MutableState it was given, which
 * recomposes into the next branch. Stage setup flips stageReady and bumps appearanceRefresh, the
 * same counter later handed to RootNav.
 */
package com.dalrovel.student

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.RootNav
import com.dalrovel.student.ui.intro.IntroAdsScreen
import com.dalrovel.student.ui.legal.LegalTextScreen
import com.dalrovel.student.ui.legal.PRIVACY_POLICY_TEXT
import com.dalrovel.student.ui.legal.PrivacyConsentScreen
import com.dalrovel.student.ui.legal.USER_AGREEMENT_TEXT
import com.dalrovel.student.ui.stage.StageAgeSetupScreen

/**
 * 启动闸门：隐私同意 → 开屏介绍 → 首次学段设置 → 根导航。
 * 每一关的状态由 MainActivity 持有，这里只在通过时写入存储并翻转对应状态。
 */
@Composable
fun MainContent(
    activity: ComponentActivity,
    client: ApiClient,
    tokenStore: TokenStore,
    legalRoute: MutableState<String?>,
    privacyAccepted: MutableState<Boolean>,
    stageReady: MutableState<Boolean>,
    introAdsDone: MutableState<Boolean>,
    appearanceRefresh: MutableIntState,
) {
    val ctx = LocalContext.current
    val legal = legalRoute.value
    when {
        // 同意前打开的隐私政策 / 用户协议盖在同意页之上，返回即回到同意页。
        legal != null -> {
            // System back clears legalRoute in the same way as the screen's own back button, so
            // both paths behave alike.
            BackHandler { legalRoute.value = null }
            // Only "agreement" selects the user agreement; any other route value shows the privacy
            // policy title and text.
            LegalTextScreen(
                title = L10n.t(ctx, if (legal == "agreement") "legal_agreement_title" else "legal_privacy_title"),
                body = if (legal == "agreement") USER_AGREEMENT_TEXT else PRIVACY_POLICY_TEXT,
                client = client,
                onBack = { legalRoute.value = null },
            )
        }
        // Agreeing stores the flag before flipping the state. Exiting finishes the activity and
        // stores nothing.
        !privacyAccepted.value -> PrivacyConsentScreen(
            onAgree = {
                AppConfig.setPrivacyAccepted(ctx, true)
                privacyAccepted.value = true
            },
            onExit = { activity.finish() },
            onOpenPrivacy = { legalRoute.value = "privacy" },
            onOpenAgreement = { legalRoute.value = "agreement" },
        )
        !introAdsDone.value -> IntroAdsScreen(
            onFinished = {
                AppConfig.setIntroAdsSeen(ctx, true)
                introAdsDone.value = true
            },
        )
        // Unlike the two gates above, stageReady is not written to AppConfig here. The user id is
        // read from tokenStore when this branch composes.
        !stageReady.value -> StageAgeSetupScreen(
            onFinished = {
                stageReady.value = true
                // 学段决定界面文案与首页布局，设置完成后刷新一次外观。
                appearanceRefresh.intValue++
            },
            api = client,
            userId = tokenStore.userId(),
        )
        else -> RootNav(client, tokenStore, appearanceRefresh)
    }
}
