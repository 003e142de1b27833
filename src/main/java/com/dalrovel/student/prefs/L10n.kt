package com.dalrovel.student.prefs

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** 当前界面语言，默认简体中文。 */
val LocalUiLocale: ProvidableCompositionLocal<AppAppearancePrefs.UiLocale> =
    staticCompositionLocalOf { AppAppearancePrefs.UiLocale.ZH_CN }
