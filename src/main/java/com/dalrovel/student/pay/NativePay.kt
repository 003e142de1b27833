/*
 * Turns a backend order JSON into a native WeChat or Alipay payment launch. Callers first pull
 * parameters with extractWechatParams or extractAlipayOrderStr, which return null when the order
 * lacks usable data. They then pass the result to payWechat or payAlipay. WeChat fields are read
 * under lowercase or camelCase keys. Alipay order strings go to PayTask on the IO dispatcher,
 * while http links go to the Alipay app through a scheme, or to any URL viewer if that fails. No
 * state is kept between calls.
 */
package com.dalrovel.student.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 原生支付拉起。
 *
 * 后端返回的 order 含：
 *   - wxapp_params 或 paymentParams：微信参数（appid/partnerid/prepayid/noncestr/timestamp/
 *     package/sign，兼容驼峰写法），这里映射成微信 SDK PayReq
 *   - paymentParams 或 order 本身：支付宝 orderStr / orderInfo
 *
 * 支付宝：orderStr 直接 payV2；若是 http 链接，则优先 alipays:// scheme 打开，失败再用浏览器打开 H5。
 */
object NativePay {

  // params 中缺少 appid 时的兜底 AppID
  const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

  /** 解析后端 order JSON 里的微信原生参数。返回 null 表示无法拉取微信支付。 */
  fun extractWechatParams(order: JSONObject): JSONObject? {
    val wxapp = order.optJSONObject("wxapp_params")
    // wxapp_params wins only when it carries a prepay id in either casing, so a wxapp_params
    // without one falls through to paymentParams.
    if (wxapp != null && (wxapp.has("prepayid") || wxapp.has("prepayId"))) return wxapp
    // A missing paymentParams becomes an empty object, so the has checks return false without a
    // separate null branch.
    val pp = order.optJSONObject("paymentParams") ?: JSONObject()
    if (pp.has("prepayid") || pp.has("prepayId")) return pp
    return null
  }

  /** 解析支付宝 orderStr；返回 null 表示无法 payV2。 */
  fun extractAlipayOrderStr(order: JSONObject): String? {
    val pp = order.optJSONObject("paymentParams") ?: JSONObject()
    listOf("orderStr", "orderInfo").forEach { key ->
      val s = pp.optString(key).ifBlank { order.optString(key) }
      // Keys are tried orderStr first, then orderInfo, and for each key paymentParams before the
      // top-level order. A value counts only if it contains "alipay" or "app_id=", so an http link
      // whose host contains alipay is also accepted here.
      if (s.contains("alipay") || s.contains("app_id=")) return s
    }
    return null
  }

  /** 拉起微信支付。返回 true=已 send（不代表支付成功）；false=未安装微信或发送失败。 */
  fun payWechat(activity: Activity, params: JSONObject): Boolean {
    val api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, true)
    api.registerApp(WECHAT_APP_ID)
    // Bails out before building the request when WeChat is absent, so the caller can offer another
    // method.
    if (!api.isWXAppInstalled) return false
    val req = PayReq().apply {
      // Each field tries the lowercase key, then camelCase. appId falls back to WECHAT_APP_ID and
      // package falls back to "Sign=WXPay". Other missing fields are sent as empty strings.
      appId       = params.optString("appid").ifBlank { params.optString("appId").ifBlank { WECHAT_APP_ID } }
      partnerId   = params.optString("partnerid").ifBlank { params.optString("partnerId") }
      prepayId    = params.optString("prepayid").ifBlank { params.optString("prepayId") }
      nonceStr    = params.optString("noncestr").ifBlank { params.optString("nonceStr") }
      timeStamp   = params.optString("timestamp").ifBlank { params.optString("timeStamp") }
      packageValue = params.optString("package").ifBlank { "Sign=WXPay" }
      sign        = params.optString("sign").ifBlank { params.optString("paySign") }
    }
    // true only means the request was handed to WeChat; the payment outcome is not reported here.
    return api.sendReq(req)
  }

  /** 拉起支付宝支付。App 直接 payV2；若 orderStr 是 H5 链接则走 alipays:// scheme。 */
  suspend fun payAlipay(activity: Activity, orderStr: String): String {
    // Any string starting with "http", https included, is opened externally and yields "", so an
    // empty result carries no success or failure.
    if (orderStr.startsWith("http")) {
      openAlipayWap(activity, orderStr); return ""
    }
    return withContext(Dispatchers.IO) {
      val task = PayTask(activity)
      // payV2 blocks until the Alipay flow ends, which is why it runs on the IO dispatcher.
      val result = task.payV2(orderStr, true)
      // Only resultStatus is returned; if the key is absent the result is "".
      result["resultStatus"] ?: ""
    }
  }

  /**
   *   1) 优先 alipays:// startapp scheme
   *   2) 拉起失败则直接浏览器打开 H5 链接
   */
  private fun openAlipayWap(activity: Activity, payUrl: String) {
    // The payment URL is percent-encoded so its own query characters stay inside the qrcode
    // parameter.
    val alipayUri = "alipays://platformapi/startapp?saId=10000007&qrcode=${Uri.encode(payUrl)}"
    try {
      // setPackage limits the intent to the Alipay app; when no such app handles it, startActivity
      // throws and the catch opens the raw URL instead.
      activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(alipayUri))
        .setPackage("com.eg.android.AlipayGphone"))
    } catch (_: Throwable) {
      openFallback(activity, payUrl)
    }
  }

  /**
   * Uses whatever app handles ACTION_VIEW; every failure, including no handler, is swallowed, so
   * the user may see nothing happen.
   */
  fun openFallback(activity: Activity, url: String) {
    try { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (_: Throwable) {}
  }
}
