package com.dalrovel.student.ui.study

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n.tz as rz

@Composable
internal fun RowScope.CancelLabel(context: Context) {
    Text(rz(context, "取消"))
}
