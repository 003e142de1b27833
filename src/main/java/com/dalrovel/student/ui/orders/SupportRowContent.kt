/*
 * Draws a centered footer row with two text buttons separated by a dot. One navigates to the
 * "invoices" route, and the other sets showSupport to true, leaving the dialog to whatever reads
 * that state.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dalrovel.student.ui.theme.GlassTokens

/** 订单列表底部入口行: 发票页与客服弹窗. */
internal class SupportRowContent(
    private val onNavigate: (String) -> Unit,
    private val ctx: Context,
    private val showSupport: MutableState<Boolean>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            TextButton(onClick = { onNavigate("invoices") }) { InvoicesLabel(ctx) }
            // The dot is centered vertically on its own, while the row aligns its children to the
            // top.
            Text("·", Modifier.align(Alignment.CenterVertically), color = GlassTokens.text3)
            // Only raises the flag; it is never set back to false here.
            TextButton(onClick = { showSupport.value = true }) { SupportLabel(ctx) }
        }
    }
}
