package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp

class HomeBannerBItems(private val context: Context, private val onInterestGrow: () -> Unit, private val onPayment: () -> Unit) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Composer, p3: Int) {
        // The body is skipped only when p3 has bit 4 set, bit 0 clear, and the composer is
        // skipping.
        if ((p3 and 17) == 16 && p2.skipping) { p2.skipToGroupEnd(); return }
        if (isTraceInProgress()) { traceEventStart(-77207197, p3, -1, "com.dalrovel.student.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:330)") }
        // This uses the same 120.dp height as the A banner but passes 5000L instead of 0L. The
        // list comes from homeBannerBItems with both handlers.
        HomePromoBannerCarousel(homeBannerBItems(context, onInterestGrow, onPayment), 120.dp, 5000L, p2, 432, 0)
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
