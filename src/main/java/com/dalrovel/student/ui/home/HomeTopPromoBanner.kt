package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp

class HomeTopPromoBanner(private val topPromo: List<HomePromoItem>) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Composer, p3: Int) {
        // The body is skipped only when p3 has bit 4 set, bit 0 clear, and the composer allows
        // skipping.
        if ((p3 and 17) == 16 && p2.skipping) { p2.skipToGroupEnd(); return }
        if (isTraceInProgress()) { traceEventStart(-706618884, p3, -1, "com.dalrovel.student.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:337)") }
        // The top promo is 132.dp high, taller than the 120.dp A and B banners, and passes 0L like
        // the A banner.
        HomePromoBannerCarousel(topPromo, 132.dp, 0L, p2, 48, 4)
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
