/*
 * Maps a list index to that item's content type through the per-item function.
 */
package com.dalrovel.student.ui.discipline

class NodeDetailTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
