/*
 * Withdraws an invoice application by invoiceId and shows a toast; request errors propagate to the
 * caller without a toast.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

suspend fun withdrawInvoiceRequest(api: ApiClient, inv: JSONObject, ctx: Context) {
    api.withdrawInvoice(inv.optLong("invoiceId"))
    showInvoicesToast(ctx, L10n.tz(ctx, "已撤回发票申请"))
}
