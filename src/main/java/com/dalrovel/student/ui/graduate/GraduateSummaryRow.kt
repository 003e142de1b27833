/*
 * Draws a caption and a row of two capsules as a callable composable. Tapping a capsule reports a
 * fixed key, "retest" or "plan", through onData.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.LocalAppearancePalette

/**
 * Implements the composable function type, so an instance can go wherever content lambdas are
 * expected.
 */
internal class GraduateSummaryRow(private val context: Context, private val onData: (String) -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(graduateScreenString(context, "历年复试分数线与硕士招生计划"), color = LocalAppearancePalette.current.textSecondary, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Only this capsule is active, and the flags are constants, so tapping "plan" never
            // moves the highlight.
            GradCapsule(graduateScreenString(context, "复试分数线"), active = true, onClick = { onData("retest") })
            GradCapsule(graduateScreenString(context, "招生计划"), active = false, onClick = { onData("plan") })
        }
    }
}
