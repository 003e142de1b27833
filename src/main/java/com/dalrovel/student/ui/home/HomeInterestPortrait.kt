/*
 * Renders one grid cell holding InterestPortraitCard.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeInterestPortrait(private val onInterestGrow: () -> Unit, private val layout: HomeLayoutPlan, private val snapshot: HomeProfileSnapshot) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // The CTA label and draft progress come from the layout and snapshot fixed at
        // construction.
        InterestPortraitCard(onInterestGrow, layout.interestCtaLabel, snapshot.interestDraftProgress)
    }
}
