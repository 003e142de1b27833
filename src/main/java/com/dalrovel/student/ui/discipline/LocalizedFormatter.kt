/*
 * Wraps tz with a fixed locale as a plain function value, so callers can format messages without
 * passing the locale.
 */
package com.dalrovel.student.ui.discipline

import com.dalrovel.student.prefs.AppAppearancePrefs

internal class LocalizedFormatter(
    private val locale: AppAppearancePrefs.UiLocale,
) : (String, Array<out Any?>) -> String {
    override fun invoke(message: String, args: Array<out Any?>): String =
        tz(locale, message, *args)
}
