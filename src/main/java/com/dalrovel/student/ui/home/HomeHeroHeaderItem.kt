/*
 * Wraps the home hero header as a grid item: it holds the token store, the layout plan, the stage
 * chip values and a set of navigation callbacks, then renders HomeHeroHeader when invoked. The
 * header reports a primary action, and one remembered lambda turns it into navigation by passing
 * the action's target and report task id, along with every callback, to navigateFromHome. Callers
 * must supply all callbacks up front, because routing is decided inside navigateFromHome and not
 * here.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.L10n

internal class HomeHeroHeaderItem(
    private val store: TokenStore,
    private val onProfile: () -> Unit,
    private val context: Context,
    private val layout: HomeLayoutPlan,
    private val onInterestGrow: () -> Unit,
    private val onStageProfile: () -> Unit,
    private val onTalentHub: () -> Unit,
    private val onZhongkao: () -> Unit,
    private val onRecommend: () -> Unit,
    private val onAi: () -> Unit,
    private val onSchoolGuide: () -> Unit,
    private val onYoueryuan: () -> Unit,
    private val onYoushengxiao: () -> Unit,
    private val onXiaoshengchu: () -> Unit,
    private val onChushenggao: () -> Unit,
    private val onUniversity: () -> Unit,
    private val onGraduate: () -> Unit,
    private val onMajors: () -> Unit,
    private val onMyReports: () -> Unit,
    private val onPayment: () -> Unit,
    private val onOpenReport: (String) -> Unit,
    private val onKnowledge: () -> Unit,
    private val onDiscipline: () -> Unit,
    private val onHelpVideos: (String) -> Unit,
    private val stageChip: String,
    private val stageAccent: Long,
    private val onStageAgeSetup: () -> Unit,
) {
    /**
     * The grid item scope is accepted so the class can be called as an item body, but nothing in
     * the rendering reads it.
     */
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // The cheer hint is resolved through L10n from the layout's stage hint on each
        // composition. The action lambda is remembered with every callback it forwards as a key,
        // so a new lambda is built only when one of them changes.
        HomeHeroHeader(
            store = store,
            onProfile = onProfile,
            cheerHintText = L10n.cheerHintLabel(context, layout.cheerStageHint),
            primary = layout.primary,
            onPrimaryAction = remember(onInterestGrow, onStageProfile, onTalentHub, onZhongkao, onRecommend, onAi, onSchoolGuide, onYoueryuan, onYoushengxiao, onXiaoshengchu, onChushenggao, onUniversity, onGraduate, onMajors, onMyReports, onPayment, onOpenReport, onProfile, onKnowledge, onDiscipline, onHelpVideos) {
                { action: HomePrimaryAction ->
                    navigateFromHome(
                        onInterestGrow = onInterestGrow,
                        onStageProfile = onStageProfile,
                        onTalentHub = onTalentHub,
                        onZhongkao = onZhongkao,
                        onRecommend = onRecommend,
                        onAi = onAi,
                        onSchoolGuide = onSchoolGuide,
                        onYoueryuan = onYoueryuan,
                        onYoushengxiao = onYoushengxiao,
                        onXiaoshengchu = onXiaoshengchu,
                        onChushenggao = onChushenggao,
                        onUniversity = onUniversity,
                        onGraduate = onGraduate,
                        onMajors = onMajors,
                        onMyReports = onMyReports,
                        onPayment = onPayment,
                        onOpenReport = onOpenReport,
                        onProfile = onProfile,
                        onKnowledge = onKnowledge,
                        onDiscipline = onDiscipline,
                        onHelpVideos = onHelpVideos,
                        target = action.target,
                        reportTaskId = action.reportTaskId,
                    )
                }
            },
            stageChip = stageChip,
            stageAccent = stageAccent,
            onStageAgeSetup = onStageAgeSetup,
        )
    }
}
