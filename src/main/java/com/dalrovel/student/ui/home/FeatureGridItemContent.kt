/*
 * Draws the feature card for one lazy-grid index, tinted from the shared tone palette.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

internal class FeatureGridItemContent(private val items: List<HomeFeature>) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val feature = items[index]
        // The tone is offset by two and wraps around: with four tones, index 3 uses tone 1.
        FeatureCard(feature, ZybColors.featureTones[(index + 2) % ZybColors.featureTones.size])
    }
}
