/*
 * Renders the universities section heading by passing a fixed key through nodeDetailFormat with tz
 * and no arguments, styled like the child-level title.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.dalrovel.student.ui.theme.AppearancePalette

@Composable
internal fun LazyItemScope.NodeDetailUniversityTitle(palette: AppearancePalette, tz: (String, Array<out Any?>) -> String) {
    Text(
        nodeDetailFormat(tz, "开设院校"),
        color = palette.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}
