/*
 * Fills in the device's phone number through the Play Services phone-number hint picker. Call
 * register on the activity first to get a launcher. launch then asks for the hint intent and
 * starts it with that launcher. The picker's result comes back to register's callback, which reads
 * the number, normalizes it with normalizeCnMobile, and passes it to onPhone, or passes a reason
 * to onFail.
 */
package com.dalrovel.student.ui.auth

import android.app.Activity
import android.content.IntentSender

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity

/**
 * 本机号码快捷填充（Google Play Services Identity API）。
 * 用户在系统对话框中选择本机号码后返回；失败或取消时通过 onFail 回调说明原因。
 */
object PhoneNumberHint {

    /**
     * AndroidX requires activity-result callbacks to be registered before the activity reaches
     * STARTED, so call this during creation and keep the returned launcher for launch.
     */
    fun register(
        activity: ComponentActivity,
        onPhone: (raw: String) -> Unit,
        onFail: ((String) -> Unit)? = null,
    ): ActivityResultLauncher<IntentSenderRequest> =
        activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                // Any result code other than RESULT_OK, such as the user dismissing the picker,
                // ends here without reading the intent data.
                onFail?.invoke("已取消选择本机号码")
                return@registerForActivityResult
            }
            try {
                val raw = Identity.getSignInClient(activity)
                    .getPhoneNumberFromIntent(result.data)
                val normalized = normalizeCnMobile(raw)
                // A number that fails normalization goes to onFail rather than onPhone.
                if (normalized != null) onPhone(normalized)
                else onFail?.invoke("未识别到有效手机号")
            } catch (e: Exception) {
                onFail?.invoke(e.message ?: "读取本机号码失败")
            }
        }

    fun launch(
        activity: Activity,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        onFail: ((String) -> Unit)? = null,
    ) {
        val request = GetPhoneNumberHintIntentRequest.builder().build()
        Identity.getSignInClient(activity)
            .getPhoneNumberHintIntent(request)
            .addOnSuccessListener { pendingIntent ->
                try {
                    launcher.launch(
                        IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                    )
                } catch (e: IntentSender.SendIntentException) {
                    onFail?.invoke(e.message ?: "无法打开本机号码选择")
                }
            }
            .addOnFailureListener { e ->
                onFail?.invoke(e.message ?: "本机暂不支持号码快捷填充")
            }
    }

    /** 规范化到 11 位中国大陆手机号；非中国大陆或格式不符返回 null */
    fun normalizeCnMobile(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        var d = raw.filter { it.isDigit() }
        // For example, "+86 138-0013-8000" filters to "8613800138000" (13 digits), and its last 11
        // digits give "13800138000".
        if (d.startsWith("86") && d.length > 11) d = d.substring(d.length - 11)
        if (d.length == 11 && d.startsWith("1")) return d
        return null
    }
}
