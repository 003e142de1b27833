/*
 * Shows the notice for missing profile fields. A bold line gives the count and the localized names
 * of the absent fields, and a smaller hint line sits below it.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

internal class PersonalProfileMissingContent(private val context: Context, private val missing: MutableState<List<String>>) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        Column(horizontalAlignment = Alignment.Start) {
            // Reading missing.value during composition subscribes this column, so assigning a new
            // list recomposes it. The count and the names both come from this one read.
            val items = missing.value
            // Each name is localized on its own before the names are joined with 、. For example,
            // two entries give a count of 2 and "A、B".
            Text(localize(context, "还差 {0} 项：{1}", items.size, items.joinToString("、") { localize(context, it) }), color = ZybColors.deepBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(localize(context, "补全后填志愿时会自动带出所在地区"), Modifier.padding(top = 4.dp), color = ZybColors.textSecondary, fontSize = 12.sp)
        }
    }
}
