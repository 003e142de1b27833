// Stands in for the app's remote server: payment orders, entitlement, membership, invoices and
// titles, refunds. Orders are created and stay unpaid: no payment provider stands behind this
// stand-in, the mock-payment endpoint refuses, and only StandInServer.markOrderPaid (test code)
// marks an order paid. A local stand-in for runs and tests.
package com.dalrovel.student.stub

import org.json.JSONObject

/** Member while a paid membership order has not run out. */
fun memberActive(u: User): Boolean = u.obj("member").s("expire").let { it.isNotBlank() && it >= day() }

/** A paid order for this product (and task, when given) exists, or a season pass / membership covers it. */
fun paidFor(u: User, productId: String, taskId: String?): Boolean =
    u.list("orders").any { o ->
        o.s("status") == "paid" && o.s("productId") == productId && (taskId.isNullOrBlank() || o.s("taskId") == taskId)
    } || (productId == "recommend_report" && u.list("orders").any { it.s("status") == "paid" && it.s("productId") == "recommend_season_pass" }) ||
        (memberActive(u) && productId != "member_month")

private fun view(o: JSONObject): JSONObject {
    val pending = o.s("status") == "pending"
    val paid = o.s("status") == "paid"
    val refund = o.optJSONObject("refundRequest")
    return o.copy().put("canPay", pending).put("canCancel", pending)
        .put("canApplyInvoice", paid && o.s("invoiceStatus").let { it.isBlank() || it == "none" })
        .put("canRefund", paid && (refund == null || refund.s("status") == "withdrawn"))
        .put("canWithdraw", refund?.s("status") == "pending")
}

private fun StandInServer.order(u: User, id: String): JSONObject =
    u.list("orders").firstOrNull { it.s("orderId") == id } ?: gone("订单不存在")

private fun invoiceView(i: JSONObject) = i.copy()

fun StandInServer.payRoutes() {
    post("payment/unified/create", U) {
        val productId = b("productId") ?: fail("缺少商品")
        // The price comes from the catalogue, never from the client.
        val product = table("products").firstOrNull { it.s("productId") == productId } ?: fail("商品不存在")
        val method = b("paymentMethod") ?: "wechat"
        val id = "DV" + java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.CHINA).format(java.util.Date()) + nextId()
        val nonce = java.util.UUID.randomUUID().toString().replace("-", "").take(16)
        val ts = (System.currentTimeMillis() / 1000).toString()
        val order = obj("orderId" to id, "productId" to productId, "title" to product.opt("productName"), "desc" to (b("productName") ?: product.opt("productName")),
            "amount" to product.opt("price"), "finalAmount" to product.opt("price"), "channel" to method, "paymentMethod" to method, "taskId" to b("taskId"), "terminal" to b("terminal"),
            "status" to "pending", "invoiceStatus" to "none", "created_at" to now(), "expireTime" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(java.util.Date(System.currentTimeMillis() + 30 * 60_000)))
        timeline(order, "创建订单")
        u.list("orders").add(order)
        val params = if (method == "alipay") obj("orderStr" to "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=$id&total_amount=${product.opt("price")}")
        else obj("appid" to "stand-in", "partnerid" to "stand-in", "prepayid" to "prepay_$id", "noncestr" to nonce, "timestamp" to ts, "package" to "Sign=WXPay", "sign" to "unsigned")
        view(order).put("paymentParams", params).apply { if (method != "alipay") put("wxapp_params", params) }
    }
    get("payment/unified/status/{orderId}", U) {
        val o = order(u, p("orderId"))
        obj("orderId" to o.opt("orderId"), "status" to o.opt("status"), "paid" to (o.s("status") == "paid"), "paid_at" to o.opt("paid_at"))
    }
    get("payment/unified/entitlement", U) {
        val productId = q("productId") ?: "recommend_report"
        val unlocked = paidFor(u, productId, q("taskId"))
        val order = u.list("orders").lastOrNull { it.s("productId") == productId && (q("taskId") == null || it.s("taskId") == q("taskId")) }
        obj("unlocked" to unlocked, "productId" to productId, "taskId" to q("taskId"), "orderId" to order?.opt("orderId"), "orderStatus" to order?.opt("status"),
            "member" to memberActive(u), "reason" to if (unlocked) "" else "未购买")
    }
    get("payment/config", U) { obj("channels" to listOf("wechat", "alipay"), "mockEnabled" to false, "currency" to "CNY") }
    get("payment/catalog", U) {
        obj("products" to table("products").filter { hits(it, q("scene"), "scene") && (q("productId") == null || it.s("productId") == q("productId")) && forStage(it, q("stage")) }
            .map { it.copy().put("owned", paidFor(u, it.s("productId"), null)) })
    }
    get("payment/member", U) {
        val m = u.obj("member")
        val ai = aiQuota(u)
        obj("memberTier" to (if (memberActive(u)) m.s("tier") else ""), "memberExpire" to (if (memberActive(u)) m.s("expire") else ""), "isMember" to memberActive(u),
            "memberBenefits" to listOf("AI 提问每日 200 次", "简历全部模板与 Word 版", "特长深度分析", "考研规划不限次数"),
            "freeBenefits" to listOf("AI 提问每日 ${ai.n("quotaTotal")} 次", "经典简历模板每月 3 次", "考研规划每月 2 次"),
            "legacyUnlimited" to false, "remainingQuota" to ai.n("remainingQuota"), "quotaTotal" to ai.n("quotaTotal"), "quotaUsed" to ai.n("quotaUsed"))
    }
    post("payment/mock", U) { throw Fail("模拟支付未开放", 403) }
    get("payment/history", U) { page(u.list("orders").filter { it.s("status") == "paid" }.reversed().map(::view), qi("pageNum", 1), qi("pageSize", 20)) }
    get("payment/my/orders", U) {
        val rows = u.list("orders").filter { q("status") == null || it.s("status") == q("status") }.reversed().map(::view)
        val size = qi("size", 10)
        val from = ((qi("page", 1) - 1) * size).coerceIn(0, rows.size)
        obj("list" to rows.subList(from, (from + size).coerceAtMost(rows.size)), "total" to rows.size)
    }
    get("payment/my/orders/{id}", U) { view(order(u, p("id"))).put("paymentId", p("id")) }
    post("payment/my/orders/{id}/cancel", U) {
        val o = order(u, p("id"))
        if (o.s("status") != "pending") fail("订单当前状态不可取消")
        o.put("status", "cancelled"); timeline(o, "订单已取消")
        view(o)
    }
    // ----- refunds -----
    get("payment/my/refund-requests/reasons", U) { table("refundReasons") }
    post("payment/my/refund-requests", U) {
        val o = order(u, b("orderId") ?: fail("缺少订单"))
        if (!view(o).optBoolean("canRefund")) fail("该订单不可申请退款")
        val reason = table("refundReasons").firstOrNull { it.s("value") == b("reasonType") } ?: fail("请选择退款原因")
        val amount = o.d("amount")
        val req = obj("requestId" to "RF${nextId()}", "status" to "pending", "statusLabel" to "审核中", "reasonType" to reason.opt("value"), "reasonLabel" to reason.opt("label"),
            "reason" to b("reason"), "contact" to b("contact"), "refundAmount" to amount, "refundServiceFee" to 0, "refundPayoutAmount" to amount, "rejectReason" to "", "time" to now())
        o.put("refundRequest", req); timeline(o, "申请退款")
        req
    }
    post("payment/my/refund-requests/{id}/withdraw", U) {
        val o = u.list("orders").firstOrNull { it.optJSONObject("refundRequest")?.s("requestId") == p("id") } ?: fail("退款申请不存在")
        val req = o.getJSONObject("refundRequest")
        if (req.s("status") != "pending") fail("该申请不可撤回")
        req.put("status", "withdrawn").put("statusLabel", "已撤回"); timeline(o, "撤回退款申请")
        req
    }
    // ----- invoices -----
    post("payment/invoice/apply", U) {
        val o = order(u, b("orderId") ?: fail("缺少订单"))
        if (o.s("status") != "paid") fail("订单未支付，不能开票")
        if (!view(o).optBoolean("canApplyInvoice")) fail("该订单已申请发票")
        val title = b("title") ?: fail("请填写发票抬头")
        val type = b("invoiceType") ?: "personal"
        if (type == "company" && b("taxNo").orEmpty().length !in listOf(15, 18, 20)) fail("税号格式不正确")
        val inv = obj("invoiceId" to nextId(), "orderId" to o.opt("orderId"), "invoiceType" to type, "title" to title, "taxNo" to b("taxNo"), "email" to b("email"),
            "phone" to b("phone"), "content" to (b("content") ?: "咨询服务费"), "amount" to o.opt("amount"), "status" to "pending", "applyTime" to now())
        u.list("invoices").add(inv)
        o.put("invoiceStatus", "pending"); timeline(o, "申请发票")
        invoiceView(inv)
    }
    get("payment/invoice/my", U) {
        obj("list" to u.list("invoices").filter { q("status") == null || it.s("status") == q("status") }.reversed().take(qi("limit", 50)).map(::invoiceView))
    }
    get("payment/invoice/by-order/{id}", U) {
        u.list("invoices").lastOrNull { it.s("orderId") == p("id") }?.let(::invoiceView) ?: fail("该订单没有发票")
    }
    post("payment/invoice/{id}/withdraw", U) {
        val inv = u.list("invoices").firstOrNull { it.s("invoiceId") == p("id") } ?: fail("发票不存在")
        if (inv.s("status") != "pending") fail("发票已开具，不能撤回")
        inv.put("status", "cancelled")
        u.list("orders").firstOrNull { it.s("orderId") == inv.s("orderId") }?.let { it.put("invoiceStatus", "none"); timeline(it, "撤回发票申请") }
        invoiceView(inv)
    }
    get("payment/invoice/{id}/file", U) {
        val inv = u.list("invoices").firstOrNull { it.s("invoiceId") == p("id") } ?: fail("发票不存在")
        if (inv.s("status") != "issued") fail("发票开具中，请稍后查看")
        obj("url" to inv.opt("fileUrl"))
    }
    get("payment/invoice-title/list", U) { u.list("invoiceTitles") }
    post("payment/invoice-title/save", U) {
        val title = b("title") ?: fail("请填写抬头")
        val list = u.list("invoiceTitles")
        val existing = list.firstOrNull { it.s("id") == b("id") || it.s("title") == title }
        val t = existing ?: obj("id" to nextId(), "isDefault" to list.isEmpty()).also { list.add(it) }
        body.keys().forEach { if (it != "id" && it != "isDefault") t.put(it, body.get(it)) }
        t.put("updateTime", now())
    }
    post("payment/invoice-title/{id}/delete", U) {
        if (!u.list("invoiceTitles").removeIf { it.s("id") == p("id") }) fail("抬头不存在")
        null
    }
    post("payment/invoice-title/{id}/default", U) {
        val list = u.list("invoiceTitles")
        val t = list.firstOrNull { it.s("id") == p("id") } ?: fail("抬头不存在")
        list.forEach { it.put("isDefault", it === t) }
        t
    }
}
