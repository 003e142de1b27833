/*
 * Wraps the home screen's dependencies and navigation callbacks in an object whose type is itself
 * a composable function, so the home screen can be passed wherever a @Composable () -> Unit slot
 * is expected. The constructor captures the API client, the token store, an appearance revision
 * number and the navigation handlers, and invoke later renders HomeScreenContent with them. The
 * object keeps no state beyond these read-only values. Showing a different revision or handler
 * therefore needs a new adapter instance.
 */
package com.dalrovel.student.ui.home

import androidx.compose.runtime.Composable
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

/**
 * Adapts HomeScreenContent to a no-argument content lambda. Every constructor value is forwarded
 * unchanged.
 */
internal class HomeScreenContentAdapter(private val client: ApiClient, private val store: TokenStore, private val appearanceRevision: Int, private val onInterestGrow: () -> Unit, private val onStageProfile: () -> Unit, private val onTalentHub: () -> Unit, private val onZhongkao: () -> Unit, private val onRecommend: () -> Unit, private val onAi: () -> Unit, private val onSchoolGuide: () -> Unit, private val onYoueryuan: () -> Unit, private val onYoushengxiao: () -> Unit, private val onXiaoshengchu: () -> Unit, private val onChushenggao: () -> Unit, private val onUniversity: () -> Unit, private val onGraduate: () -> Unit, private val onMajors: () -> Unit, private val onMyReports: () -> Unit, private val onPayment: () -> Unit, private val onProfile: () -> Unit, private val onKnowledge: () -> Unit, private val onDiscipline: () -> Unit, private val onOpenReport: (String) -> Unit, private val onHelpVideos: (String) -> Unit, private val onStageAgeSetup: () -> Unit, private val onGuideArticle: () -> Unit, private val onPolicyLib: () -> Unit, private val onToolkit: () -> Unit, private val onDailyCheckin: () -> Unit, private val onNews: () -> Unit, private val onNewsItem: (NewsItem) -> Unit) : @Composable () -> Unit {
    /**
     * The annotation is required because the supertype is a composable function type, and an
     * override must match it. It is also what allows invoke to call the composable
     * HomeScreenContent.
     */
    @Composable
    override fun invoke() {
        // The argument order must match HomeScreenContent exactly. Most handlers share the type ()
        // -> Unit, so swapping two of them still compiles and silently wires the wrong screen.
        HomeScreenContent(client, store, appearanceRevision, onInterestGrow, onStageProfile, onTalentHub, onZhongkao, onRecommend, onAi, onSchoolGuide, onYoueryuan, onYoushengxiao, onXiaoshengchu, onChushenggao, onUniversity, onGraduate, onMajors, onMyReports, onPayment, onProfile, onKnowledge, onDiscipline, onOpenReport, onHelpVideos, onStageAgeSetup, onGuideArticle, onPolicyLib, onToolkit, onDailyCheckin, onNews, onNewsItem)
    }
}
