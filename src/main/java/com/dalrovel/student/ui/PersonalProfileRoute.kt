/*
 * Builds the personal-profile screen with the shared ApiClient and routes its back and real-name
 * actions through the held NavHostController.
 */
package com.dalrovel.student.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.profile.PersonalProfileScreen

internal class PersonalProfileRoute(
  private val api: ApiClient,
  private val nav: NavHostController,
  private val tokenStore: TokenStore,
) {
  @Composable
  operator fun invoke(
    animatedContentScope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // The real-name route is requested only inside the requireLogin callback, while back pops the
    // stack directly; this screen is given no user id.
    PersonalProfileScreen(
      api = api,
      onBack = { nav.popBackStack() },
      onRealName = { requireLogin(tokenStore, nav) { nav.navigate("realName") } },
    )
  }
}
