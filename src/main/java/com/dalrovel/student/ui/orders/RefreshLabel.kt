/*
 * Renders one fixed literal, passed through L10n.tz with ctx, as Text within a RowScope, such as a
 * button's content slot.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

private class RefreshLabel(
    private val ctx: Context,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(L10n.tz(ctx, "刷新"))
    }
}
