/*
 * Maps a list index to its item's content type, so an index outside the list fails on lookup.
 */
package com.dalrovel.student.ui.home

private class NewsListContentTypeSelector<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
