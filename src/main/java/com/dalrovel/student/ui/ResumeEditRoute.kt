/*
 * Binds the resume edit screen to navigation. It reads the resume id from the back stack entry and
 * routes template selection to resume/{id}/templates. On an unauthorized callback it clears the
 * logged-in flag before going to login.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.resume.ResumeEditScreen

/** 简历编辑页面内容。 */
@Composable
fun ResumeEditRoute(
    entry: NavBackStackEntry,
    api: ApiClient,
    nav: NavHostController,
    loggedIn: MutableState<Boolean>,
) {
    // A missing id argument becomes an empty string, not null.
    val resumeId = entry.arguments?.getString("id").orEmpty()
    ResumeEditScreen(
        api = api,
        resumeId = resumeId,
        onBack = { nav.popBackStack() },
        onGoTemplates = { rid -> nav.navigate("resume/${Uri.encode(rid)}/templates") },
        onUnauthorized = {
            loggedIn.value = false
            goLogin(nav)
        },
    )
}
