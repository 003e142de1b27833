/*
 * Reads a picked certificate file, sends it for recognition, and copies the returned fields into
 * the caller's form state, keeping busy set for the whole call and leaving a status or error
 * message in tip.
 */
package com.dalrovel.student.ui.talent

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private suspend fun recognizeCertificate(
    context: Context,
    busy: MutableState<Boolean>,
    tip: MutableState<String>,
    uri: Uri,
    api: ApiClient,
    draft: MutableState<JSONObject?>,
    name: MutableState<String>,
    issuer: MutableState<String>,
    certType: MutableState<String>,
) {
    busy.value = true
    tip.value = L10n.tz(context, "识别中…")
    try {
        // The file is read on the IO dispatcher; a null stream throws, so the catch shows that
        // message.
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: error(L10n.tz(context, "无法读取文件").toString())
        }
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        val filename = uri.lastPathSegment ?: "cert.jpg"
        val json = api.recognizeTalentCertificate(bytes, filename, mime)
        draft.value = json
        // optString gives an empty string for a missing key, so name and issuer get cleared, not
        // kept.
        name.value = json.optString("name")
        issuer.value = json.optString("issuer")
        // certType keeps its old value unless the response has a non-blank one.
        json.optString("certType").takeIf { it.isNotBlank() }?.let { certType.value = it }
        tip.value = L10n.tz(context, "请确认识别结果后保存")
    } catch (e: Throwable) {
        tip.value = e.message ?: L10n.tz(context, "识别失败")
    } finally {
        busy.value = false
    }
}
