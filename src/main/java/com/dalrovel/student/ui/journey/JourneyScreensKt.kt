/*
 * Forwards zh text and arguments to L10n.t for the given context.
 */
package com.dalrovel.student.ui.journey

import android.content.Context
import com.dalrovel.student.prefs.L10n

/**
 * The spread operator passes args on as separate varargs, not one array.
 */
internal fun xiaoshengchuFlowScreenTr(context: Context, zh: String, vararg args: Any): String = L10n.t(context, zh, *args)
