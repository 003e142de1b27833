/*
 * Maps a list index to its item and returns that item's key.
 */
package com.dalrovel.student.ui.profile

internal class ChoiceDialogKeyFunction(private val key: Function1<String, String>, private val items: List<String>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
