/*
 * A click handler that passes its fixed value to onChoose.
 */
package com.dalrovel.student.ui.profile

internal class ChoiceDialogOnClick(private val onChoose: Function1<String, Unit>, private val value: String) : Function0<Unit> {
    override fun invoke() = onChoose(value)
}
