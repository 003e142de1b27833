// Stands in for the app's remote server: payment orders, entitlement, membership, invoices and
// titles, refunds. Orders are created and stay unpaid: no payment provider stands behind this
// stand-in, the mock-payment endpoint refuses, and only StandInServer.markOrderPaid (test code)
// marks an order paid. Invoices are issued on the second look. A local stand-in for runs and tests.
package com.dalrovel.student.stub

import org.json.JSONObject

/** Member while a paid membership order has not run out. */
fun memberActive(u: User): Boolean = u.obj("member").s("expire").let { it.isNotBlank() && it >= day() }

/** A paid order for this product (and task, when given), or a season pass / membership covering it. */
fun paidFor(u: User, productId: String, taskId: String?): Boolean = memberActive(u) && productId != "member_month" || u.list("orders").any { o ->
    o.s("status") == "paid" && (o.s("productId") == productId && (taskId.isNullOrBlank() || o.s("taskId") == taskId) ||
        productId == "recommend_report" && o.s("productId") == "recommend_season_pass")
}

private fun view(o: JSONObject): JSONObject {
    val pending = o.s("status") == "pending"; val paid = o.s("status") == "paid"
    val refund = o.o("refundRequest")?.s("status")
    return o.copy().put("canPay", pending).put("canCancel", pending).put("canApplyInvoice", paid && o.s("invoiceStatus") == "none")
        .put("canRefund", paid && (refund == null || refund == "withdrawn"))
        .apply { optJSONObject("refundRequest")?.put("canWithdraw", refund == "pending") } // read on the request by the app
}

private fun order(u: User, id: String?) = u.list("orders").firstOrNull { it.s("orderId") == id } ?: gone("订单不存在")

private fun StandInServer.invoice(u: User, i: JSONObject): JSONObject {
    // Issued on the second look (there is no tax office behind the stand-in).
    if (i.s("status") == "pending" && i.put("looks", i.n("looks") + 1).n("looks") > 1) {
        // The stored bytes are only the PDF header line, the title and amount as text, and the end
        // marker, with no page objects, so unlike an issued electronic invoice this file shows no
        // pages in a PDF viewer.
        files[i.s("invoiceId")] = "invoice.pdf" to "%PDF-1.4\n${i.s("title")} ${i.s("amount")}\n%%EOF\n".toByteArray()
        i.put("status", "issued").put("fileUrl", "$baseUrl/files/${i.s("invoiceId")}/invoice.pdf").put("issueTime", now())
        u.list("orders").firstOrNull { it.s("orderId") == i.s("orderId") }?.put("invoiceStatus", "issued")
    }
    return i.copy().apply { remove("looks") }
}

fun StandInServer.payRoutes() {
    post("payment/unified/create", U) {
        // The price comes from the catalogue, never from the client.
        val product = table("products").firstOrNull { it.s("productId") == b("productId") } ?: fail("商品不存在")
        val method = b("paymentMethod") ?: "wechat"
        val id = "DV" + day().replace("-", "") + nextId()
        val o = obj("orderId" to id, "productId" to product.s("productId"), "title" to product.s("productName"), "desc" to (b("productName") ?: product.s("productName")),
            "amount" to product.d("price"), "finalAmount" to product.d("price"), "channel" to method, "paymentMethod" to method, "taskId" to b("taskId"),
            "status" to "pending", "invoiceStatus" to "none", "created_at" to now(), "expireTime" to now(30 * 60_000L))
        timeline(o, "创建订单")
        u.list("orders").add(o)
        val params = if (method == "alipay") obj("orderStr" to "app_id=stand-in&out_trade_no=$id&total_amount=${product.d("price")}")
        else obj("appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to "prepay_$id", "noncestr" to id.takeLast(8), "timestamp" to "${System.currentTimeMillis() / 1000}", "package" to "Sign=WXPay", "sign" to "unsigned")
        view(o).put("paymentParams", params).apply { if (method != "alipay") put("wxapp_params", params) }
    }
    get("payment/unified/status/{orderId}", U) { order(u, p("orderId")).let { it.pick("orderId", "status", "paid_at").put("paid", it.s("status") == "paid") } }
    get("payment/unified/entitlement", U) {
        val product = q("productId") ?: "recommend_report"
        val o = u.list("orders").lastOrNull { it.s("productId") == product && (q("taskId") == null || it.s("taskId") == q("taskId")) }
        obj("unlocked" to paidFor(u, product, q("taskId")), "productId" to product, "taskId" to q("taskId"), "orderId" to o?.s("orderId"), "orderStatus" to o?.s("status"), "member" to memberActive(u))
    }
    get("payment/config", U) { obj("channels" to listOf("wechat", "alipay"), "mockEnabled" to false, "currency" to "CNY") }
    get("payment/catalog", U) {
        obj("products" to table("products").filter { hits(it, q("scene"), "scene") && hits(it, q("productId"), "productId") && forStage(it, q("stage")) }
            .map { it.copy().put("owned", paidFor(u, it.s("productId"), null)) })
    }
    get("payment/member", U) {
        val on = memberActive(u)
        aiQuota(u).put("memberTier", if (on) u.obj("member").s("tier") else "").put("memberExpire", if (on) u.obj("member").s("expire") else "").put("isMember", on).put("legacyUnlimited", false)
            .put("memberBenefits", table("products").first { it.s("productId") == "member_month" }.o("benefits")).put("freeBenefits", seed.o("freeBenefits"))
    }
    post("payment/mock", U) { throw Fail("模拟支付未开放", 403) }
    get("payment/history", U) { page(u.list("orders").filter { it.s("status") == "paid" }.reversed().map(::view), qi("pageNum", 1), qi("pageSize", 20)) }
    get("payment/my/orders", U) {
        // 已关闭 covers cancelled orders.
        val p = page(u.list("orders").filter { q("status") == null || it.s("status") == q("status") || q("status") == "closed" && it.s("status") == "cancelled" }.reversed().map(::view), qi("page", 1), qi("size", 10))
        obj("list" to p.arr("rows"), "total" to p.n("total"))
    }
    get("payment/my/orders/{id}", U) { view(order(u, p("id"))).put("paymentId", p("id")) }
    post("payment/my/orders/{id}/cancel", U) {
        val o = order(u, p("id"))
        if (o.s("status") != "pending") fail("订单当前状态不可取消")
        timeline(o.put("status", "cancelled"), "订单已取消")
        view(o)
    }
    get("payment/my/refund-requests/reasons", U) { table("refundReasons") }
    post("payment/my/refund-requests", U) {
        val o = order(u, b("orderId"))
        if (!view(o).bool("canRefund")) fail("该订单不可申请退款")
        val reason = table("refundReasons").firstOrNull { it.s("value") == b("reasonType") } ?: fail("请选择退款原因")
        val req = obj("requestId" to "RF${nextId()}", "status" to "pending", "statusLabel" to "审核中", "reasonType" to reason.s("value"), "reasonLabel" to reason.s("label"), "reason" to b("reason"),
            "contact" to b("contact"), "refundAmount" to o.d("amount"), "refundServiceFee" to 0, "refundPayoutAmount" to o.d("amount"), "rejectReason" to "", "createTime" to now())
        timeline(o.put("refundRequest", req), "申请退款")
        req
    }
    post("payment/my/refund-requests/{id}/withdraw", U) {
        val o = u.list("orders").firstOrNull { it.o("refundRequest")?.s("requestId") == p("id") } ?: fail("退款申请不存在")
        val req = o.getJSONObject("refundRequest")
        if (req.s("status") != "pending") fail("该申请不可撤回")
        timeline(o, "撤回退款申请")
        req.put("status", "withdrawn").put("statusLabel", "已撤回")
    }
    // ----- invoices -----
    fun Call.inv() = u.list("invoices").firstOrNull { it.s("invoiceId") == p("id") } ?: fail("发票不存在")
    post("payment/invoice/apply", U) {
        val o = order(u, b("orderId"))
        if (o.s("status") != "paid") fail("订单未支付，不能开票")
        if (o.s("invoiceStatus") != "none") fail("该订单已申请发票")
        val type = b("invoiceType") ?: "personal"
        if (type == "enterprise" && b("taxNo").orEmpty().length !in listOf(15, 18, 20)) fail("税号格式不正确")
        val i = body.copy().put("invoiceId", nextId()).put("orderId", o.s("orderId")).put("invoiceType", type).put("title", b("title") ?: fail("请填写发票抬头"))
            .put("content", b("content") ?: "咨询服务费").put("amount", o.d("amount")).put("status", "pending").put("applyTime", now())
        u.list("invoices").add(i)
        timeline(o.put("invoiceStatus", "pending"), "申请发票")
        i.copy()
    }
    get("payment/invoice/my", U) { obj("list" to u.list("invoices").filter { q("status") == null || it.s("status") == q("status") }.reversed().take(qi("limit", 50)).map { invoice(u, it) }) }
    get("payment/invoice/by-order/{id}", U) { invoice(u, u.list("invoices").lastOrNull { it.s("orderId") == p("id") && it.s("status") != "cancelled" } ?: fail("该订单没有发票")) }
    post("payment/invoice/{id}/withdraw", U) {
        val i = inv()
        if (i.s("status") != "pending") fail("发票已开具，不能撤回")
        u.list("orders").firstOrNull { it.s("orderId") == i.s("orderId") }?.let { timeline(it.put("invoiceStatus", "none"), "撤回发票申请") }
        invoice(u, i.put("status", "cancelled"))
    }
    get("payment/invoice/{id}/file", U) { invoice(u, inv()).let { if (it.s("status") != "issued") fail("发票开具中，请稍后查看") else it.pick("fileUrl").put("url", it.s("fileUrl")) } }
    get("payment/invoice-title/list", U) { u.list("invoiceTitles") }
    post("payment/invoice-title/save", U) {
        val title = b("title") ?: fail("请填写抬头")
        val list = u.list("invoiceTitles")
        val t = list.firstOrNull { it.s("id") == b("id") || it.s("title") == title } ?: obj("id" to nextId(), "isDefault" to list.isEmpty()).also { list.add(it) }
        body.keys().forEach { if (it != "id" && it != "isDefault") t.put(it, body.get(it)) }
        t.put("updateTime", now())
    }
    fun Call.title() = u.list("invoiceTitles").firstOrNull { it.s("id") == p("id") } ?: fail("抬头不存在")
    post("payment/invoice-title/{id}/delete", U) { u.list("invoiceTitles").remove(title()); null }
    post("payment/invoice-title/{id}/default", U) { title().also { t -> u.list("invoiceTitles").forEach { it.put("isDefault", it === t) } } }
}
