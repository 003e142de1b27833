/*
 * Renders the mid-page promo carousel as a grid item from a fixed list of promo entries, with its
 * height and interval set here.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class HomeMidPromoItem(
    private val midPromo: List<HomePromoItem>,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Passes a height of 120 dp and an interval of 4500 ms. The promo list is handed over
        // unchanged, with no filtering done here.
        HomePromoBannerCarousel(
            items = midPromo,
            height = 120.dp,
            intervalMs = 4500L,
        )
    }
}
