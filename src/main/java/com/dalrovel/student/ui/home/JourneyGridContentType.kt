/*
 * Journey-grid content-type function that reads the item at the index and then returns null.
 */
package com.dalrovel.student.ui.home

internal class JourneyGridContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
