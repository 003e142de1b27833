package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp

class HomeBannerAItem(private val context: Context, private val onRecommend: () -> Unit) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Composer, p3: Int) {
        // This uses the same skip test as the other grid items. When it skips, the group is closed
        // and nothing is emitted.
        if ((p3 and 17) == 16 && p2.skipping) { p2.skipToGroupEnd(); return }
        if (isTraceInProgress()) { traceEventStart(198087620, p3, -1, "com.dalrovel.student.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:327)") }
        // The single banner is wrapped in a list so it can share the carousel. It is 120.dp high
        // and passes 0L where the B banners pass 5000L.
        HomePromoBannerCarousel(listOf(homeBannerAItem(context, onRecommend)), 120.dp, 0L, p2, 48, 4)
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
