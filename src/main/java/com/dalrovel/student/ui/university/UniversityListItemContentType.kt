package com.dalrovel.student.ui.university

import com.dalrovel.student.data.UniRow

/** Maps a list index to the content type the caller's function gives for that row. */
internal class UniversityListItemContentType(
    private val contentType: (UniRow) -> Any?,
    private val items: List<UniRow>,
) : (Int) -> Any? {
    /**
     * Null is passed through from the caller's function; the index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
