/*
 * Renders one grid cell showing every banner that homeBannerBItems builds, in a 120 dp
 * HomePromoBannerCarousel.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class HomeBannerBItems(private val context: Context, private val onInterestGrow: () -> Unit, private val onPayment: () -> Unit) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Both handlers go to the banner builder; 5000L is passed here, against 0L in
        // HomeBannerAItem.
        HomePromoBannerCarousel(homeBannerBItems(context, onInterestGrow, onPayment), 120.dp, 5000L)
    }
}
