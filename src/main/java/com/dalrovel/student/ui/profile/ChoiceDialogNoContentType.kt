/*
 * A content-type callback that ignores its item and always returns null.
 */
package com.dalrovel.student.ui.profile

internal object ChoiceDialogNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
