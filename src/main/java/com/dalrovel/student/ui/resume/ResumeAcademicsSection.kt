/*
 * Renders one text field per academic entry, reading each value from the draft's academics map and
 * writing each edit straight back into that map.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

/**
 * 学业表现区块：按 AcademicFields 逐项渲染输入框，key 为 "desc" 的字段用多行输入。
 */
@Composable
internal fun ColumnScope.ResumeAcademicsSection(ctx: Context, d: ResumeDraft) {
    // A key missing from the map shows as an empty field, and the first edit adds that key.
    AcademicFields.forEach { (key, label) ->
        Field(
            label = L10n.tz(ctx, label),
            value = d.academics[key].orEmpty(),
            multi = key == "desc",
            onChange = { d.academics[key] = it },
        )
    }
}
