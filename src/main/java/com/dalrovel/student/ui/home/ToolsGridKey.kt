/*
 * Turns an (index, item) key function into a key lookup that takes only the index.
 */
package com.dalrovel.student.ui.home

internal class ToolsGridKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
