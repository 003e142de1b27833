/*
 * Shows the privacy policy as a navigation destination. It renders a legal text screen whose title
 * is the localized string for legal_privacy_title and whose body is the bundled
 * PRIVACY_POLICY_TEXT. The API client is handed through, and back pops the stack.
 */
package com.dalrovel.student.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.legal.LegalTextScreen
import com.dalrovel.student.ui.legal.PRIVACY_POLICY_TEXT

internal class PrivacyPolicyDestination(
    private val context: Context,
    private val api: ApiClient,
    private val nav: NavHostController,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // L10n.t runs inside invoke, so the title is looked up again on each recomposition with
        // the stored context.
        LegalTextScreen(
            title = L10n.t(context, "legal_privacy_title"),
            body = PRIVACY_POLICY_TEXT,
            onBack = { nav.popBackStack() },
            client = api,
        )
    }
}
