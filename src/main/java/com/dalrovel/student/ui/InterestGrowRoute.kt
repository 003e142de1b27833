/*
 * Builds the interest-growth screen from the shared ApiClient and maps its callbacks onto the held
 * NavHostController; only the recommend action passes through requireLogin first.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.interest.InterestGrowScreen
import kotlin.text.Charsets

internal class InterestGrowRoute(
  private val api: ApiClient,
  private val tokenStore: TokenStore,
  private val nav: NavHostController,
) {
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // studentId tries userId, then phone, then an empty string; the AI question is Uri-encoded so
    // it stays inside the single aiAsk path segment.
    InterestGrowScreen(
      api = api,
      studentId = tokenStore.userId() ?: tokenStore.phone() ?: "",
      onBack = { nav.popBackStack() },
      onRecommend = { requireLogin(tokenStore, nav) { nav.navigate("recommend") } },
      onAiAsk = { q -> nav.navigate("aiAsk/${Uri.encode(q)}") },
    )
  }
}
