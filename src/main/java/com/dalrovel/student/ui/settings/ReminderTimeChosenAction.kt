/*
 * A no-argument function object that keeps two ints, a context and three states. It passes them to
 * SettingsScreen7_3_4.onAction and returns that result.
 */
package com.dalrovel.student.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

class ReminderTimeChosenAction(
    val firstValue: Int,
    val secondValue: Int,
    val context: Context,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>
) : () -> Any? {

    override fun invoke(): Any? {
        return SettingsScreen7_3_4.onAction(firstValue, secondValue, context, firstState, secondState, thirdState)
    }
}
