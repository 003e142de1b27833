/*
 * Shows the real-name verification screen. The user picks a photo for each side of the ID card,
 * and each photo is passed to recognizeRealName. The name and ID number are then checked locally
 * and submitted through api.realnameVerify. All screen state lives in MutableState holders created
 * in RealNameScreen, and the recognition call, the submit routine and the layout all read and
 * write those same holders. busy serves both as the progress text and as the lock on every action
 * button. The file also defines package-internal helpers for JSON strings and localized text.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTopBar
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 实名认证：拍摄/选择身份证两面自动识别，核对后提交姓名 + 身份证号核验。
 */
@Composable
fun RealNameScreen(
    api: ApiClient,
    onBack: () -> Unit,
) {
    // Every holder uses remember, not rememberSaveable, so the form and its results reset if the
    // screen leaves composition or the activity is recreated.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val realName = remember { mutableStateOf("") }
    val idNo = remember { mutableStateOf("") }
    val ethnicity = remember { mutableStateOf("") }
    val valid = remember { mutableStateOf("") }
    val expired = remember { mutableStateOf(false) }
    val faceDone = remember { mutableStateOf(false) }
    val backDone = remember { mutableStateOf(false) }
    // A non-null value means a call is running. It is shown as the progress text and disables both
    // picker buttons and the submit button.
    val busy = remember { mutableStateOf<String?>(null) }
    val tip = remember { mutableStateOf<String?>(null) }
    val tipError = remember { mutableStateOf(false) }
    val verified = remember { mutableStateOf(false) }
    // -1 stands for an unknown quota, and the hint at the bottom is drawn only when the value is
    // zero or more.
    val remaining = remember { mutableStateOf(-1) }

    // Keyed on Unit, so the status request runs once each time the screen enters composition. If
    // it fails, nothing changes and the screen stays unverified with an empty form.
    LaunchedEffect(Unit) {
        runCatching { api.realnameStatus() }.onSuccess { s ->
            verified.value = s.optBoolean("verified")
            // The stored name and number are copied into the form only for an account that is
            // already verified.
            if (verified.value) {
                realName.value = s.optStringOrEmpty("realName")
                idNo.value = s.optStringOrEmpty("idNo")
            }
            remaining.value = s.optInt("remaining", -1)
        }
    }

    // Builds the result callback for one card side. GetContent delivers null when the user backs
    // out, and that case is ignored. The trailing Unit gives the lambda the type (Uri?) -> Unit.
    fun pick(side: String) = { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                tipError.value = false
                // The state holders are passed as objects, so any value recognizeRealName writes
                // into them shows on this screen at once.
                recognizeRealName(context, uri, side, api, busy, tip, faceDone, backDone, realName, idNo, ethnicity, valid, expired)
            }
        }
        Unit
    }
    val facePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), pick("face"))
    val backPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), pick("back"))

    // 表单校验：姓名非空，身份证号 18 位（末位可为 X）
    fun submit() {
        val name = realName.value.trim()
        // Uppercasing lets a lowercase check letter pass: 17 digits followed by x becomes X and
        // matches. Input that is only 17 characters long, or has a letter before the last place,
        // fails.
        val id = idNo.value.trim().uppercase()
        val error = when {
            name.isEmpty() -> localize(context, "请输入姓名")
            !Regex("^\\d{17}[\\dX]$").matches(id) -> localize(context, "请输入正确的身份证号")
            else -> null
        }
        if (error != null) {
            tip.value = error
            tipError.value = true
            return
        }
        scope.launch {
            // Setting busy first locks all buttons and puts the submit button into its loading
            // state. runCatching stops a thrown error from skipping the reset at the end.
            busy.value = localize(context, "核验中…")
            tip.value = null
            runCatching { api.realnameVerify(name, id) }
                .onSuccess { r ->
                    verified.value = r.optBoolean("verified", true)
                    remaining.value = r.optInt("remaining", remaining.value)
                    // On failure the server message is shown, or the unverified label when the
                    // message is missing or blank.
                    tip.value = if (verified.value) localize(context, "实名认证成功") else r.optStringOrEmpty("message").ifBlank { localize(context, "未实名") }
                    tipError.value = !verified.value
                }
                .onFailure {
                    tip.value = it.message ?: it.toString()
                    tipError.value = true
                }
            busy.value = null
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(LocalAppearancePalette.current.pageBrush),
    ) {
        GlassTopBar(title = localize(context, "实名认证"), onBack = onBack)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                localize(context, if (verified.value) "已实名" else "未实名"),
                color = if (verified.value) ZybColors.green else ZybColors.textSecondary,
                fontWeight = FontWeight.Bold,
            )
            // Once the account is verified, the picker row, its hint and, further down, the submit
            // button are not drawn.
            if (!verified.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    GlassGhostButton(
                        localize(context, "人像面") + if (faceDone.value) " · " + localize(context, "已识别") else "",
                        { facePicker.launch("image/*") },
                        Modifier.weight(1f),
                        enabled = busy.value == null,
                    )
                    GlassGhostButton(
                        localize(context, "国徽面") + if (backDone.value) " · " + localize(context, "已识别") else "",
                        { backPicker.launch("image/*") },
                        Modifier.weight(1f),
                        enabled = busy.value == null,
                    )
                }
                Text(localize(context, "拍摄或选择身份证人像面"), fontSize = 12.sp, color = ZybColors.textMuted)
            }
            LuxSurface(Modifier.fillMaxWidth()) {
                Column {
                    RealNameFormContent(context, realName, idNo, valid)
                    // In this composable, ethnicity and expired are passed only to the
                    // recognizeRealName call, so these two lines depend on what that call writes.
                    if (ethnicity.value.isNotBlank()) {
                        Text(localize(context, "民族") + "  " + ethnicity.value, color = ZybColors.textSecondary, fontSize = 12.sp)
                    }
                    if (expired.value) {
                        Text(localize(context, "身份证已过期"), color = ZybColors.danger, fontSize = 12.sp)
                    }
                }
            }
            busy.value?.let { Text(it, color = ZybColors.textSecondary, fontSize = 13.sp) }
            tip.value?.let { Text(it, color = if (tipError.value) ZybColors.danger else ZybColors.textSecondary, fontSize = 13.sp) }
            if (!verified.value) {
                GlassPrimaryButton(
                    localize(context, "提交核验"),
                    { submit() },
                    Modifier.fillMaxWidth(),
                    enabled = busy.value == null,
                    loading = busy.value != null,
                )
            }
            if (remaining.value >= 0) {
                Text(localize(context, "今日还可核验 {0} 次", remaining.value), fontSize = 12.sp, color = ZybColors.textMuted)
            }
        }
    }
}

@Composable
internal fun RealNameFieldLabel(context: Context, label: String) {
    Text(localize(context, label))
}

/** optString，但把 JSON null 读成空串。 */
internal fun JSONObject.optStringOrEmpty(key: String): String =
    optString(key).takeIf { it != "null" }.orEmpty()

/** 本包的界面文案：源串（中文）按当前语言取译文。 */
internal fun localize(context: Context, s: String, vararg args: Any): String = L10n.tz(context, s, *args)
