/*
 * Binds one news item to a callback as a no-argument click handler.
 */
package com.dalrovel.student.ui.home

private class NewsItemClick(
    private val onItem: (NewsItem) -> Unit,
    private val item: NewsItem,
) : () -> Unit {
    override fun invoke() {
        onItem(item)
    }
}
