/*
 * Grid item that shows the site-notice ticker and records which notice was tapped.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HomeNoticeItem(
    private val notices: MutableState<List<SiteNotice>>,
    private val openNotice: MutableState<SiteNotice?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // Reading the state here means that assigning a new list recomposes the item.
        val list = notices.value
        // A tap only stores the notice in openNotice; whatever reads that state shows it.
        HomeNoticeTicker(list) { openNotice.value = it }
    }
}
