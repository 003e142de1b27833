package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

import com.dalrovel.student.prefs.L10n

/**
 * Unlike the other labels, this passes a lookup key to L10n.t rather than text to L10n.tz.
 */
class OverviewCardEditLabel(
    private val context: Context
) : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(rs: RowScope, c: Composer?, i: Int) =
        Text(L10n.t(context, "talent_hub_edit_archive"))
}
