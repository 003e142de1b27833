/*
 * Hosts the certificates screen with just the API client and a back action that pops the
 * navigation stack, so it reads no route arguments.
 */
package com.dalrovel.student.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.talent.TalentCertificatesScreen

/** 人才证书页面内容。 */
@Composable
fun TalentCertificatesRoute(
    api: ApiClient,
    nav: NavHostController,
) {
    TalentCertificatesScreen(
        api = api,
        onBack = { nav.popBackStack() },
    )
}
