package com.dalrovel.student.ui.home

import androidx.compose.runtime.Composer
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore

/**
 * Adapts HomeScreenContent to a (Composer, Int) content lambda. Every constructor value is
 * forwarded unchanged, and the composer and its flag come last.
 */
class HomeScreenLambda25(private val client: ApiClient, private val store: TokenStore, private val changed: Int, private val onInterestGrow: () -> Unit, private val onStageProfile: () -> Unit, private val onTalentHub: () -> Unit, private val onZhongkao: () -> Unit, private val onRecommend: () -> Unit, private val onAi: () -> Unit, private val onSchoolGuide: () -> Unit, private val onYoueryuan: () -> Unit, private val onYoushengxiao: () -> Unit, private val onXiaoshengchu: () -> Unit, private val onChushenggao: () -> Unit, private val onUniversity: () -> Unit, private val onGraduate: () -> Unit, private val onMajors: () -> Unit, private val onMyReports: () -> Unit, private val onPayment: () -> Unit, private val onProfile: () -> Unit, private val onKnowledge: () -> Unit, private val onDiscipline: () -> Unit, private val onOpenReport: (String) -> Unit, private val onHelpVideos: (String) -> Unit, private val onAction1: () -> Unit, private val onAction2: () -> Unit, private val onAction3: () -> Unit, private val onAction4: () -> Unit, private val onAction5: () -> Unit, private val onAction6: () -> Unit, private val onAction7: (String) -> Unit, private val changed1: Int, private val changed2: Int, private val changed3: Int, private val changed4: Int, private val changed5: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // The argument order must match HomeScreenContent exactly. Most handlers share the type ()
        // -> Unit, so swapping two of them still compiles and silently wires the wrong screen.
        HomeScreenContent(client, store, changed, onInterestGrow, onStageProfile, onTalentHub, onZhongkao, onRecommend, onAi, onSchoolGuide, onYoueryuan, onYoushengxiao, onXiaoshengchu, onChushenggao, onUniversity, onGraduate, onMajors, onMyReports, onPayment, onProfile, onKnowledge, onDiscipline, onOpenReport, onHelpVideos, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, changed1, changed2, changed3, changed4, changed5, p1, p2)
    }
}
