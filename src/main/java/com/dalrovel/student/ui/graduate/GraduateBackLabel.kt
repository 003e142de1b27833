/*
 * Draws the back-step label as bold, single-line text in the theme's primary color, with its text
 * produced by tz from the context and a fixed string.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun RowScope.BackLabel(context: Context) = Text(tz(context, "上一步"), color = ZybColors.primary, fontWeight = FontWeight.Bold, maxLines = 1)
