/*
 * Renders one grid cell showing the single banner from homeBannerAItem in a 120 dp
 * HomePromoBannerCarousel.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class HomeBannerAItem(private val context: Context, private val onRecommend: () -> Unit) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // The list always has one element, and the last argument is 0L here.
        HomePromoBannerCarousel(listOf(homeBannerAItem(context, onRecommend)), 120.dp, 0L)
    }
}
