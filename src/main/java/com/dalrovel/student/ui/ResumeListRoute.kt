/*
 * Connects the resume list screen to the nav controller. Opening a resume navigates to
 * resume/{id}, with the id URI-encoded so characters such as / stay inside one path segment.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.resume.ResumeListScreen

/** 简历列表页面内容；未授权时退出登录状态并跳转到登录。 */
@Composable
fun ResumeListRoute(
    api: ApiClient,
    nav: NavHostController,
    loggedIn: MutableState<Boolean>,
) {
    ResumeListScreen(
        api = api,
        onBack = { nav.popBackStack() },
        onOpenResume = { id -> nav.navigate("resume/${Uri.encode(id)}") },
        onUnauthorized = {
            loggedIn.value = false
            goLogin(nav)
        },
    )
}
