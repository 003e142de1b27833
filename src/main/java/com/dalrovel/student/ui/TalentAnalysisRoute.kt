/*
 * Wires the analysis screen's back action to pop the stack. The certificates, stage profile and
 * membership navigations each run inside requireLogin with the token store.
 */
package com.dalrovel.student.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.talent.TalentAnalysisScreen

/** 测评分析页面内容；后续跳转需登录。 */
@Composable
fun TalentAnalysisRoute(
    api: ApiClient,
    nav: NavHostController,
    tokenStore: TokenStore,
) {
    TalentAnalysisScreen(
        api = api,
        onBack = { nav.popBackStack() },
        onCertificates = {
            requireLogin(tokenStore, nav) {
                nav.navigate("talentCertificates")
            }
        },
        onOpenArchive = {
            requireLogin(tokenStore, nav) {
                nav.navigate("stageProfile")
            }
        },
        onMember = {
            requireLogin(tokenStore, nav) {
                // Empty taskId and productId with scene member is the same membership payment
                // route the template screen uses.
                nav.navigate("payment?taskId=&productId=&scene=member")
            }
        },
    )
}
