/*
 * Grid item that shows the help-video card, passing it the layout plan's style and the callback
 * that takes a String.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeHelpVideoItem(
    private val layout: HomeLayoutPlan,
    private val onHelpVideos: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        HomeHelpVideoCard(layout.style, onHelpVideos)
    }
}
