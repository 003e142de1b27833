/*
 * Shows a university-list load error with a retry action; retrying only increments the shared
 * reload counter, leaving the reload to whatever observes it.
 */
package com.dalrovel.student.ui.university

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.UniversityErrorItem(
    uErr: String,
    locale: AppAppearancePrefs.UiLocale,
    uniReloadState: MutableIntState,
) {
    // Bumping the reload counter triggers a new load of the university list
    val onRetry = remember<() -> Unit> { { uniReloadState.intValue = uniReloadState.intValue + 1 } }
    // The message joins the prefix, a full-width colon and uErr; remember keeps one lambda across
    // recompositions.
    ErrorRetry(
        tz(locale, "加载失败") + "：" + uErr,
        tz(locale, "重试"),
        onRetry,
    )
}
