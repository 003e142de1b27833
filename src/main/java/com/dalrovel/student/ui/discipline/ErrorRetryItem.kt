/*
 * Renders an error row for a lazy list, showing a localized label followed by the message in
 * errorState, with a retry button below it. The button loads nothing itself and only increments
 * reloadTickState.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.AppAppearancePrefs

@Composable
internal fun LazyItemScope.ErrorRetryItem(
    locale: AppAppearancePrefs.UiLocale,
    errorState: MutableState<String?>,
    reloadTickState: MutableState<Int>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "${tz(locale, "加载失败")}：${errorState.value}",
            color = Color(0xFFDC2626),
            fontSize = 13.sp,
        )
        // Incrementing, for example from 3 to 4, gives each press a new state value, so every
        // retry is registered.
        OutlinedButton(onClick = { reloadTickState.value = reloadTickState.value + 1 }) {
            Text(tz(locale, "重试"))
        }
    }
}
