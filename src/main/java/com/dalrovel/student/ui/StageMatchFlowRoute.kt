package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.journey.StageMatchFlowScreen
import kotlin.text.Charsets

/**
 * Route content for the stage match flow; only the payment step requires login.
 */
internal class StageMatchFlowRoute(
  private val api: ApiClient,
  private val nav: NavHostController,
  private val tokenStore: TokenStore,
) {
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // Both `!!` throw if the entry has no arguments or no "stage" string, so this route must be
    // registered with a "stage" argument.
    val stageKey = entry.arguments!!.getString("stage")!!
    val stage = K12Stage.fromKey(stageKey)
    // The question is Uri-encoded so spaces, '/' or '?' in free text cannot break the
    // single "aiAsk/{q}" path segment.
    StageMatchFlowScreen(
      stage = stage,
      api = api,
      onBack = { nav.popBackStack() },
      onAiAsk = { q -> nav.navigate("aiAsk/${Uri.encode(q)}") },
      onZhongkao = { nav.navigate("zhongkao") },
      onPayment = { taskId, productId ->
        requireLogin(tokenStore, nav) {
          // Only this step goes through requireLogin; scene is always "report" here.
          nav.navigate("payment?taskId=" + taskId + "&productId=" + productId + "&scene=report")
        }
      },
    )
  }
}
