/*
 * Builds a composable lambda that draws an 18 dp filled delete icon tinted with the palette's
 * muted text colour.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.ui.theme.AppearancePalette

/**
 * The palette and context are captured when this is called, so a palette change needs a fresh
 * call.
 */
internal fun deleteIcon(palette: AppearancePalette, context: Context): @Composable () -> Unit =
    { Icon(Icons.Filled.Delete, contentDescription = graduateScreenString(context, "删除"), modifier = Modifier.size(18.dp), tint = palette.textMuted) }
