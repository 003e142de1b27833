package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class HomeQuickActionsItem(private val layout: HomeLayoutPlan, private val onInterestGrow: () -> Unit, private val onStageProfile: () -> Unit, private val onTalentHub: () -> Unit, private val onZhongkao: () -> Unit, private val onRecommend: () -> Unit, private val onAi: () -> Unit, private val onSchoolGuide: () -> Unit, private val onYoueryuan: () -> Unit, private val onYoushengxiao: () -> Unit, private val onXiaoshengchu: () -> Unit, private val onChushenggao: () -> Unit, private val onUniversity: () -> Unit, private val onGraduate: () -> Unit, private val onMajors: () -> Unit, private val onMyReports: () -> Unit, private val onPayment: () -> Unit, private val onOpenReport: (String) -> Unit, private val onProfile: () -> Unit, private val onKnowledge: () -> Unit, private val onDiscipline: () -> Unit, private val onHelpVideos: (String) -> Unit) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Composer, p3: Int) {
        if ((p3 and 17) == 16 && p2.skipping) { p2.skipToGroupEnd(); return }
        if (isTraceInProgress()) { traceEventStart(-352502014, p3, -1, "com.dalrovel.student.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:333)") }
        // Both layout fields are read once per composition and passed straight to the grid.
        val gridActions = layout.gridActions
        val style = layout.style
        // Remembered navigation callback, rebuilt only when one of the handlers changes
        p2.startReplaceableGroup(-3511534)
        // This uses `or` rather than `||` so every changed() call runs each time. Short-circuiting
        // would skip slot reads for later handlers and misalign the remembered state.
        val invalid = p2.changed(onInterestGrow) or p2.changed(onStageProfile) or p2.changed(onTalentHub) or p2.changed(onZhongkao) or p2.changed(onRecommend) or p2.changed(onAi) or p2.changed(onSchoolGuide) or p2.changed(onYoueryuan) or p2.changed(onYoushengxiao) or p2.changed(onXiaoshengchu) or p2.changed(onChushenggao) or p2.changed(onUniversity) or p2.changed(onGraduate) or p2.changed(onMajors) or p2.changed(onMyReports) or p2.changed(onPayment) or p2.changed(onOpenReport) or p2.changed(onProfile) or p2.changed(onKnowledge) or p2.changed(onDiscipline) or p2.changed(onHelpVideos)
        var remembered = p2.rememberedValue()
        // Composer.Empty means nothing has been stored yet, so the first composition always builds
        // the callback.
        if (invalid || remembered == Composer.Empty) {
            remembered = { it: HomeNavTarget ->
                navigate(onInterestGrow, onStageProfile, onTalentHub, onZhongkao, onRecommend, onAi, onSchoolGuide, onYoueryuan, onYoushengxiao, onXiaoshengchu, onChushenggao, onUniversity, onGraduate, onMajors, onMyReports, onPayment, onOpenReport, onProfile, onKnowledge, onDiscipline, onHelpVideos, it)
            }
            p2.updateRememberedValue(remembered)
        }
        // This cast holds because only a (HomeNavTarget) -> Unit is ever stored in this group.
        @Suppress("UNCHECKED_CAST")
        val onNavigate = remembered as (HomeNavTarget) -> Unit
        // This closes the group opened above. The start and end calls must stay paired, or later
        // slots shift.
        p2.endReplaceableGroup()
        // The callback keeps the same identity while no handler changes, so HomeQuickGrid can skip
        // recomposing.
        HomeQuickGrid(gridActions, style, onNavigate, p2, 0)
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
