/*
 * Maps an index to contentType of the item there; out-of-range indices throw from the list lookup.
 */
package com.dalrovel.student.ui.discipline

internal class VolunteerHubContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
