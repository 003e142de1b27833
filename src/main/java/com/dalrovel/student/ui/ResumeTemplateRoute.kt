/*
 * Connects template selection to the payment route. Buying one template passes the encoded
 * template id as taskId with the fixed single-download product and scene resume. Joining
 * membership passes empty taskId and productId with scene member.
 */
package com.dalrovel.student.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.resume.ResumeTemplateScreen

/** 简历模板选择页面内容（单次购买 / 开通会员）。 */
@Composable
fun ResumeTemplateRoute(
    entry: NavBackStackEntry,
    api: ApiClient,
    nav: NavHostController,
    loggedIn: MutableState<Boolean>,
) {
    // As in the edit route, an absent id argument falls back to an empty string.
    val resumeId = entry.arguments?.getString("id").orEmpty()
    ResumeTemplateScreen(
        api = api,
        resumeId = resumeId,
        onBack = { nav.popBackStack() },
        onPurchaseTemplate = { tid ->
            nav.navigate(
                "payment?taskId=${Uri.encode(tid)}&productId=resume_download_single&scene=resume"
            )
        },
        onJoinMember = { nav.navigate("payment?taskId=&productId=&scene=member") },
        onUnauthorized = {
            loggedIn.value = false
            goLogin(nav)
        },
    )
}
