/*
 * Bold title chosen by mode: memberMode wins over resumeMode, so with both true it shows the 会员中心
 * label, and with neither it falls back to key "pay_title".
 */
package com.dalrovel.student.ui.payment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.dalrovel.student.prefs.L10n

@Composable internal fun PaymentTitle(memberMode: Boolean, ctx: android.content.Context, resumeMode: Boolean) {
    Text(
        if (memberMode) L10n.tz(ctx, "会员中心") else if (resumeMode) L10n.tz(ctx, "解锁简历模板") else L10n.t(ctx, "pay_title"),
        fontWeight = FontWeight.Bold
    )
}
