/*
 * Renders one grid cell with a 132 dp carousel of the promo items given at construction.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class HomeTopPromoBanner(private val topPromo: List<HomePromoItem>) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Passes 0L, like HomeBannerAItem does.
        HomePromoBannerCarousel(topPromo, 132.dp, 0L)
    }
}
