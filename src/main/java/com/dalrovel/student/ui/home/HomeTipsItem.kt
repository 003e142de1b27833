/*
 * Grid item that renders the tips playbook from the layout plan's tips and style title, and routes
 * each tip's call to action to one of six navigation callbacks held by the item.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeTipsItem(
    private val layout: HomeLayoutPlan,
    private val onInterestGrow: () -> Unit,
    private val onAi: () -> Unit,
    private val onUniversity: () -> Unit,
    private val onZhongkao: () -> Unit,
    private val onGraduate: () -> Unit,
    private val onRecommend: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Each TipCta value maps to exactly one callback, so TipCta.Zhongkao, for example, calls
        // onZhongkao and nothing else.
        TipsPlaybook(layout.tips, layout.style.tipsTitle) { cta ->
            when (cta) {
                TipCta.Interest -> onInterestGrow()
                TipCta.Ai -> onAi()
                TipCta.University -> onUniversity()
                TipCta.Zhongkao -> onZhongkao()
                TipCta.Graduate -> onGraduate()
                TipCta.Recommend -> onRecommend()
            }
        }
    }
}
