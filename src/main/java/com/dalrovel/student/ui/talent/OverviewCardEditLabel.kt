/*
 * Fills a RowScope slot with one Text from L10n.t and a key string, where the deep-card labels
 * pass literals to L10n.tz.
 */
package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.dalrovel.student.prefs.L10n

@Composable
fun RowScope.OverviewCardEditLabel(context: Context) {
    Text(L10n.t(context, "talent_hub_edit_archive"))
}
