/*
 * Draws one journey-grid cell as a FeatureCard tinted from a repeating palette of tones.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.ui.theme.ZybColors

internal class JourneyGridItemContent(
    private val items: List<Any>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the entry is not a HomeFeature.
        val feature = items[index] as HomeFeature
        with(scope) {
            // The modulo makes the palette repeat, so with four tones, index 5 uses tone 1.
            FeatureCard(feature, ZybColors.featureTones[index % ZybColors.featureTones.size])
        }
    }
}
