/*
 * Maps a list index to its item, then returns that item's content type.
 */
package com.dalrovel.student.ui.profile

internal class ChoiceDialogContentTypeFunction(private val contentType: Function1<String, Any?>, private val items: List<String>) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
