/*
 * Supplies the localized label for the mock payment button, for use in a button's row content.
 */
package com.dalrovel.student.ui.payment

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dalrovel.student.prefs.L10n

@Composable
internal fun RowScope.PaymentMockButtonContent(context: Context) {
    // The text is looked up through L10n with the caller's context each time this composes.
    Text(L10n.t(context, "pay_mock_btn"))
}
