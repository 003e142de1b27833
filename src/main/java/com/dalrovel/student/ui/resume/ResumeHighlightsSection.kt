/*
 * Builds the intro and highlights part of the resume editor and edits the draft's intro and
 * highlights list in place. Each highlight row pairs a text field with a delete button. An add
 * button appends an empty entry while the list is below MAX_HIGHLIGHTS.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.L10n

// 亮点条数上限
private const val MAX_HIGHLIGHTS = 8

/**
 * 自我介绍 + 亮点部分：自我介绍多行输入框，下方一组"亮点"行，未满上限时附"新增"按钮。
 */
@Composable
internal fun ColumnScope.ResumeHighlightsSection(ctx: Context, d: ResumeDraft) {
    Field(
        label = L10n.tz(ctx, "自我介绍"),
        value = d.intro,
        multi = true,
        onChange = { d.intro = it },
    )

    // 亮点列表（逐条输入 + 删除按钮），最多 8 条
    d.highlights.forEachIndexed { i, h ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the field the row's remaining width after the delete button.
            Box(Modifier.weight(1f)) {
                // The label counts from 1, so index 0 shows as highlight 1.
                Field(
                    label = L10n.tz(ctx, "亮点 {0}", i + 1),
                    value = h,
                    onChange = { d.highlights[i] = it },
                )
            }
            // Removing by index shifts later entries up, and their labels renumber on the next
            // composition.
            IconButton(onClick = { d.highlights.removeAt(i) }) {
                ResumeEditDeleteIcon(ctx)()
            }
        }
    }
    // At 7 entries the button still shows, and one tap brings the list to exactly 8. At 8 the
    // button disappears.
    if (d.highlights.size < MAX_HIGHLIGHTS) {
        OutlinedButton(
            onClick = { d.highlights.add("") },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        ) { with(ResumeEditAddHighlightText(ctx)) { invoke() } }
    }
}
