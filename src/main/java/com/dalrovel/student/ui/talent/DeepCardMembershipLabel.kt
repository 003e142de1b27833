package com.dalrovel.student.ui.talent

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

import com.dalrovel.student.prefs.L10n

/**
 * RowScope slot content for the membership label; composer and int arguments are unused.
 */
class DeepCardMembershipLabel(
    private val context: Context
) : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(rs: RowScope, c: Composer?, i: Int) =
        Text(L10n.tz(context, "开通会员"))
}
