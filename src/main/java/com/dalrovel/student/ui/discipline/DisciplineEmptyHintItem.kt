package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dalrovel.student.prefs.AppAppearancePrefs

/** Placeholder item shown while a discipline system has no data yet. */
internal fun DisciplineEmptyHintItem(
    locale: AppAppearancePrefs.UiLocale,
): @Composable LazyItemScope.() -> Unit = {
    EmptyHint(tz(locale, "该体系数据整理中，敬请期待"))
}
