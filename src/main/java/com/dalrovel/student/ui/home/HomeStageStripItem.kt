/*
 * Renders the stage strip as a grid item. It forwards five stage-navigation callbacks and takes
 * the labels to highlight from the layout plan's hero highlight list, so which stages stand out
 * follows the current plan.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeStageStripItem(
    private val onYoueryuan: () -> Unit,
    private val onYoushengxiao: () -> Unit,
    private val onXiaoshengchu: () -> Unit,
    private val onChushenggao: () -> Unit,
    private val onUniversity: () -> Unit,
    private val layout: HomeLayoutPlan,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        StageStrip(
            onYoueryuan = onYoueryuan,
            onYoushengxiao = onYoushengxiao,
            onXiaoshengchu = onXiaoshengchu,
            onChushenggao = onChushenggao,
            onUniversity = onUniversity,
            highlightLabels = layout.heroHighlightLabels,
        )
    }
}
