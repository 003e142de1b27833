/*
 * Maps a list index to the key computed from the item there.
 */
package com.dalrovel.student.ui.home

private class NewsListKeySelector<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
