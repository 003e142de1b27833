/*
 * Draws the label for the section-rewrite button. While the shared busy flag is true it shows a
 * small white spinner and a rewriting text. Otherwise it shows a prompt with the remaining count
 * that was given when the label was built.
 */
package com.dalrovel.student.ui.recommend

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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.L10n

internal class SectionRegenButtonLabel(
    private val remaining: Int,
    private val busy: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        if (busy.value) {
            CircularProgressIndicator(modifier = Modifier.size(14.dp), color = Color.White, strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
            Text(tz("正在重写…"))
        } else {
            // remaining fills the {0} placeholder, so a count of 3 shows 3.
            Text(tz("开始重写（剩余 {0} 次）", remaining))
        }
    }
}

@Composable private fun tz(src: String, vararg args: Any?): String = L10n.tz(LocalContext.current, src, *args)
