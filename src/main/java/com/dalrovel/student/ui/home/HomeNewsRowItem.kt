/*
 * Grid item that draws the news row, giving it the API client, a callback for the whole news list
 * and one for a single NewsItem.
 */
package com.dalrovel.student.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.data.ApiClient

internal class HomeNewsRowItem(
    private val api: ApiClient,
    private val onNews: () -> Unit,
    private val onNewsItem: (NewsItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        HomeNewsRow(api, onNews, onNewsItem)
    }
}
