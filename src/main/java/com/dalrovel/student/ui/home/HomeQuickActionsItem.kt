/*
 * Renders the home quick-action grid as one grid cell. The cell list and style come from the
 * layout plan. All navigation handlers are bundled into one remembered dispatcher, so any
 * HomeNavTarget passed to it is routed by navigateFromHome, which receives every handler.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * A new handler must be added both to the remember keys and to the navigateFromHome call. If it is
 * left out of the keys, the remembered lambda keeps the old handler after it changes. The
 * arguments are positional, so their order must match navigateFromHome's parameters.
 */
internal class HomeQuickActionsItem(private val layout: HomeLayoutPlan, private val onInterestGrow: () -> Unit, private val onStageProfile: () -> Unit, private val onTalentHub: () -> Unit, private val onZhongkao: () -> Unit, private val onRecommend: () -> Unit, private val onAi: () -> Unit, private val onSchoolGuide: () -> Unit, private val onYoueryuan: () -> Unit, private val onYoushengxiao: () -> Unit, private val onXiaoshengchu: () -> Unit, private val onChushenggao: () -> Unit, private val onUniversity: () -> Unit, private val onGraduate: () -> Unit, private val onMajors: () -> Unit, private val onMyReports: () -> Unit, private val onPayment: () -> Unit, private val onOpenReport: (String) -> Unit, private val onProfile: () -> Unit, private val onKnowledge: () -> Unit, private val onDiscipline: () -> Unit, private val onHelpVideos: (String) -> Unit) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // These values are read from the layout on each composition, not remembered.
        val gridActions = layout.gridActions
        val style = layout.style
        // Remembered navigation callback, rebuilt only when one of the handlers changes
        val onNavigate = remember(onInterestGrow, onStageProfile, onTalentHub, onZhongkao, onRecommend, onAi, onSchoolGuide, onYoueryuan, onYoushengxiao, onXiaoshengchu, onChushenggao, onUniversity, onGraduate, onMajors, onMyReports, onPayment, onOpenReport, onProfile, onKnowledge, onDiscipline, onHelpVideos) {
            { it: HomeNavTarget ->
                navigateFromHome(onInterestGrow, onStageProfile, onTalentHub, onZhongkao, onRecommend, onAi, onSchoolGuide, onYoueryuan, onYoushengxiao, onXiaoshengchu, onChushenggao, onUniversity, onGraduate, onMajors, onMyReports, onPayment, onOpenReport, onProfile, onKnowledge, onDiscipline, onHelpVideos, it)
            }
        }
        // onNavigate is the grid's only path to the handlers.
        HomeQuickGrid(gridActions, style, onNavigate)
    }
}
