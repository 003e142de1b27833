package com.dalrovel.student.ui.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

/** Content of the "Word" download text button. */
val wordButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Download, null, Modifier.size(16.dp), tint = ZybColors.deepBlue)
    Spacer(Modifier.width(4.dp))
    Text("Word", color = ZybColors.deepBlue, fontSize = 12.sp)
}
