package com.dalrovel.student.ui.university

import com.dalrovel.student.data.UniRow

/** Maps a list index to the key the caller's key function gives for that row. */
internal class UniversityListItemKey(
    private val key: (UniRow) -> Any,
    private val items: List<UniRow>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list lookup throws; the key follows the row at that
     * index, not the position.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
