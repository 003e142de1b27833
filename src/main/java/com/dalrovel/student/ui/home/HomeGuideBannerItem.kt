/*
 * Shows a promo banner carousel with two entries, the guide item and then the policy item, each
 * built with the context and bound to its own click callback.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** 运营推荐：升学百科 + 政策原文库 */
internal class HomeGuideBannerItem(
    private val context: Context,
    private val onGuideArticle: () -> Unit,
    private val onPolicyLib: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        // The list order fixes the order in which the two entries reach the carousel.
        HomePromoBannerCarousel(
            listOf(
                homeGuideAdItem(context, onGuideArticle),
                homePolicyAdItem(context, onPolicyLib),
            ),
            120.dp,
            5000L,
        )
    }
}
