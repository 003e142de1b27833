/*
 * Fetches the address of an invoice file and opens it. A blank address or any failure becomes a
 * toast, and an auth failure calls the login callback.
 */
package com.dalrovel.student.ui.orders

import android.content.Context
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import org.json.JSONObject

/** 下载/查看发票：调 invoiceFile，拿到地址后用 openUrl 打开 */
suspend fun openInvoiceFile(api: ApiClient, inv: JSONObject, ctx: Context, onNeedLogin: () -> Unit) {
    try {
        // optLong yields 0 when invoiceId is absent, so the request is still sent.
        val url = api.invoiceFile(inv.optLong("invoiceId"))
        if (url.isBlank()) { showInvoicesToast(ctx, L10n.tz(ctx, "发票文件暂不可用")); return }
        openUrl(ctx, url)
    } catch (_: UnauthorizedException) { onNeedLogin() }
        catch (e: Exception) { showInvoicesToast(ctx, e.message ?: L10n.tz(ctx, "发票文件暂不可用")) }
}
