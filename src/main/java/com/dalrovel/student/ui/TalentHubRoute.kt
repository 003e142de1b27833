/*
 * Builds the talent hub screen and ties each of its entry points to a route on the held
 * NavHostController. The screen gets the shared ApiClient and a user id read from TokenStore.
 * Actions that open personal records hand their navigate call to requireLogin, along with the same
 * TokenStore and controller. Those routes are therefore only requested from inside its callback.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.talent.TalentHubScreen
import kotlin.text.Charsets

internal class TalentHubRoute(
  private val api: ApiClient,
  private val tokenStore: TokenStore,
  private val nav: NavHostController,
) {
  /**
   * invoke is an operator so the route instance can be called like a composable function; neither
   * the animation scope nor the back-stack entry is read in its body.
   */
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // userId uses the same fallback of userId, then phone, then "". Interest, zhongkao and
    // aiAsk navigate directly. Stage profile, recommend, resume, certificates and analysis go
    // through requireLogin.
    TalentHubScreen(
      api = api,
      userId = tokenStore.userId() ?: tokenStore.phone() ?: "",
      onBack = { nav.popBackStack() },
      onOpenArchive = { requireLogin(tokenStore, nav) { nav.navigate("stageProfile") } },
      onInterestGrow = { nav.navigate("interestGrow") },
      onZhongkao = { nav.navigate("zhongkao") },
      onRecommend = { requireLogin(tokenStore, nav) { nav.navigate("recommend") } },
      onAiAsk = { q -> nav.navigate("aiAsk/${Uri.encode(q)}") },
      onResume = { requireLogin(tokenStore, nav) { nav.navigate("resume") } },
      onCertificates = { requireLogin(tokenStore, nav) { nav.navigate("talentCertificates") } },
      onAnalysis = { requireLogin(tokenStore, nav) { nav.navigate("talentAnalysis") } },
    )
  }
}
