/*
 * Reads the image behind a URI off the main thread, sends its bytes to the OCR endpoint for the
 * given side, and writes recognized fields into caller-owned form states. busy is set before the
 * work and cleared on every exit path, while tip ends up holding either a review hint or the error
 * message. Face results fill the name, ID number and ethnicity; any other side fills the validity
 * range and the expired flag.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Uploads the picked ID card image for OCR and fills the form from the recognized fields. */
internal suspend fun recognizeRealName(
    context: Context,
    uri: Uri,
    side: String,
    api: ApiClient,
    busy: MutableState<String?>,
    tip: MutableState<String?>,
    faceDone: MutableState<Boolean>,
    backDone: MutableState<Boolean>,
    realName: MutableState<String>,
    idNo: MutableState<String>,
    ethnicity: MutableState<String>,
    valid: MutableState<String>,
    expired: MutableState<Boolean>,
) {
    // Clearing tip first stops an earlier hint or error from showing during the new attempt.
    busy.value = localize(context, "识别中…"); tip.value = null
    runCatching {
        val bytes = withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IllegalStateException(localize(context, "无法读取文件").toString())
        }
        // Falls back to image/jpeg when the resolver reports no type, and the uploaded file name
        // ends in .jpg either way.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        api.realnameOcr(side, bytes, "id_$side.jpg", mime)
    }.onSuccess { r ->
        if (side == "face") {
            faceDone.value = true
            // Blank recognized values leave whatever the user typed untouched, whereas ethnicity
            // is always overwritten.
            r.optStringOrEmpty("realName").takeIf { it.isNotBlank() }?.let { realName.value = it }
            r.optStringOrEmpty("idNo").takeIf { it.isNotBlank() }?.let { idNo.value = it }
            ethnicity.value = r.optStringOrEmpty("ethnicity")
        } else {
            backDone.value = true
            // Blank dates are dropped before joining, so two dates give "A - B", one gives just
            // that date, and none gives an empty string.
            valid.value = listOf(r.optStringOrEmpty("validFrom"), r.optStringOrEmpty("validTo")).filter { it.isNotBlank() }.joinToString(" - ")
            expired.value = r.optBoolean("expired")
        }
        tip.value = localize(context, "请核对识别结果，可手动修改")
    }.onFailure {
        // runCatching also catches cancellation, so it is rethrown to let the coroutine cancel,
        // with busy cleared first because the final reset below would be skipped.
        if (it is CancellationException) { busy.value = null; throw it }
        tip.value = it.message ?: it.toString()
    }
    busy.value = null
}
