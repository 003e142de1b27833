/*
 * Renders the inside of a payment button: a small white spinner and gap while the shared loading
 * flag is set, then a bold label picked from the loading flag and the selected channel. Both flags
 * are Compose states owned by the caller, so changing either one recomposes this content.
 */
package com.dalrovel.student.ui.payment

import android.content.Context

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.prefs.L10n

internal class PaymentButtonContent(
    private val context: Context,
    private val priceText: String,
    private val loading: MutableState<Boolean>,
    private val channel: MutableState<String>,
) {
    @Composable
    operator fun invoke(button: RowScope) {
        // The spinner and its 8dp spacer appear only while loading, so the label shifts right
        // during processing.
        if (loading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = when {
                // Loading takes priority over the channel, so the label never shows a price while
                // a payment is in progress.
                loading.value -> L10n.t(context, "pay_processing")
                // Only the exact string "alipay" selects the Alipay label; any other channel
                // value, including an empty one, falls back to the WeChat label with the price.
                channel.value == "alipay" -> L10n.t(context, "pay_btn_ali", priceText)
                else -> L10n.t(context, "pay_btn_wx", priceText)
            },
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
