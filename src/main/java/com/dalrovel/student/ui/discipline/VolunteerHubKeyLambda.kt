/*
 * Maps an index to key applied to items[index]; out-of-range indices throw.
 */
package com.dalrovel.student.ui.discipline

internal class VolunteerHubKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
