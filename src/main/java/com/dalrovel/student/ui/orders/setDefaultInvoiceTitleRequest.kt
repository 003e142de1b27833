/*
 * Marks an invoice title as the default, then shows a toast; a request exception propagates to the
 * caller and skips the toast.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

suspend fun setDefaultInvoiceTitleRequest(api: ApiClient, t: JSONObject, ctx: Context) {
    api.setDefaultInvoiceTitle(t.optLong("id"))
    showInvoicesToast(ctx, L10n.tz(ctx, "已设为默认"))
}
