/*
 * Draws the save button's content from the busy flag. While busy, a small white spinner and an 8dp
 * gap come before the label; otherwise only the bold label appears.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.L10n

/**
 * 保存按钮内容：busy 时显示小转圈 + 文案，否则纯文字。
 */
@Composable
internal fun RowScope.ResumeSaveButtonLabel(ctx: Context, busy: MutableState<Boolean>) {
    // Reading busy.value here makes the content recompose whenever saving flips the flag.
    if (busy.value) {
        CircularProgressIndicator(Modifier.size(18.dp), Color.White, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
    }
    // The label text is the same in both states, so only the spinner shows progress.
    Text(L10n.tz(ctx, "保存并选择模板"), fontWeight = FontWeight.Bold)
}
