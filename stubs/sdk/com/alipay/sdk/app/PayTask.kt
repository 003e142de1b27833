/*
 * Stand-in for com.alipay.sdk.app.PayTask (the Alipay app-payment SDK), which no registry here
 * serves. Only payV2, as pay/NativePay calls it. There is no Alipay cashier on this host: every
 * order ends unpaid with resultStatus 6001 (the user backed out), never 9000 (paid).
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "result" to "", "memo" to "")
}
