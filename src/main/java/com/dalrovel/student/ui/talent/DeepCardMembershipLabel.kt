/*
 * Fills a RowScope slot with one Text whose string is what L10n.tz returns for the context and a
 * fixed Chinese literal.
 */
package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.dalrovel.student.prefs.L10n

/**
 * RowScope slot content for the membership label.
 */
@Composable
fun RowScope.DeepCardMembershipLabel(context: Context) {
    Text(L10n.tz(context, "开通会员"))
}
