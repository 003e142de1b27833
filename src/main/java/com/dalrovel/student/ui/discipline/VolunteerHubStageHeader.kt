/*
 * Draws the gradient banner for the top of a lazy list: a bold title, a subtitle, and a
 * pill-shaped chip that shows the current stage and calls onStageSetup when tapped. Every string
 * goes through tzText with the given locale, so the text follows the chosen UI language. The
 * composable keeps no state and redraws only from its three parameters.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n.tz as tzText
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item's content, though no
 * scope member is used here.
 */
@Composable
internal fun LazyItemScope.VolunteerHubStageHeader(
    locale: AppAppearancePrefs.UiLocale,
    stageLabel: String,
    onStageSetup: () -> Unit,
) {
    // Clip comes before background so the gradient is cut to the 20.dp rounded corners, and
    // padding comes last so it insets the text inside the painted area.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            ZybColors.deepBlue,
                            ZybColors.primary.copy(alpha = 0.92f),
                        ),
                    ),
                ).padding(18.dp),
    ) {
        Text(
            tzText(locale, "志愿中心"),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            tzText(locale, "填报志愿 · 报告查看 · 政策攻略 · 升学工具"),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 13.sp,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Clip, tint, then clickable before padding, so the touch area and ripple cover the whole
        // pill, including its 12 by 6 dp padding.
        Row(
            modifier =
                Modifier
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.16f))
                    .clickable(onClick = onStageSetup)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The stage label is passed as an argument for the {0} slot, not joined onto the
            // localized template.
            Text(
                tzText(locale, "当前学段：{0}", stageLabel),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(tzText(locale, "切换"), color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp)
        }
    }
}
