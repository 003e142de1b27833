package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class HomeInterestPortrait(private val onInterestGrow: () -> Unit, private val layout: HomeLayoutPlan, private val snapshot: HomeProfileSnapshot) : Function3<LazyGridItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyGridItemScope, p2: Composer, p3: Int) {
        // The usual skip test applies. The card is not re-emitted when p3 has bit 4 set, bit 0
        // clear, and the composer is skipping.
        if ((p3 and 17) == 16 && p2.skipping) { p2.skipToGroupEnd(); return }
        if (isTraceInProgress()) { traceEventStart(-903091648, p3, -1, "com.dalrovel.student.ui.home.HomeScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:341)") }
        // The CTA label comes from the layout plan, while progress comes from the profile
        // snapshot, so both sources must be current.
        InterestPortraitCard(onInterestGrow, layout.interestCtaLabel, snapshot.interestDraftProgress, p2, 0, 0)
        if (isTraceInProgress()) { traceEventEnd() }
    }
}
