/*
 * Renders a Compose form for adding a certificate: a scrollable row of certificate-type chips,
 * name and issuer fields, a notice while a recognition draft exists, and two action buttons. The
 * form owns no state. Every value sits in MutableState holders from the caller, so chip taps and
 * typing write straight into them and the next recomposition shows the change. The left button
 * opens the image picker. The right button passes all holders to saveManual, in recognition mode
 * whenever draft is non-null. Both buttons are disabled while busy is true.
 */
package com.dalrovel.student.ui.talent

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Of the parameters, tip, list, showTrash and trash are never read here; they are only forwarded
 * to saveManual along with the form holders.
 */
@Composable
internal fun BoxScope.TalentCertificatesBoxContent(
    context: Context,
    colors: TextFieldColors,
    types: MutableState<List<JSONObject>>,
    palette: AppearancePalette,
    certType: MutableState<String>,
    name: MutableState<String>,
    issuer: MutableState<String>,
    draft: MutableState<JSONObject?>,
    picker: ManagedActivityResultLauncher<String, Uri?>,
    scope: CoroutineScope,
    api: ApiClient,
    busy: MutableState<Boolean>,
    tip: MutableState<String>,
    list: MutableState<List<JSONObject>>,
    showTrash: MutableState<Boolean>,
    trash: MutableState<List<JSONObject>>,
) {
    // Children are stacked with a fixed 12dp gap, so adding or removing a child needs no spacer
    // changes.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = L10n.tz(context, "新增 / 识别"),
            color = ZybColors.deepBlue,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )

        Text(L10n.tz(context, "证书类型"), color = ZybColors.textSecondary, fontSize = 12.sp)
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the first eight entries of types become chips, and any further ones are never
            // shown. The code falls back from "code" to "certType". For example,
            // {"certType":"A","name":"X"} yields code "A". If both keys are blank, the code is
            // blank and tapping that chip leaves certType unchanged.
            types.value.take(8).forEach { t ->
                val code = t.optString("code").ifBlank { t.optString("certType") }
                // The label falls back from "label" to "name", then to the code itself when "name"
                // is absent, so {"certType":"A"} shows the label "A".
                val label = t.optString("label").ifBlank { t.optString("name", code) }
                // Selection compares the raw strings, so a blank-code chip also looks selected
                // while certType is blank.
                val selected = certType.value == code
                Text(
                    text = label,
                    fontSize = 12.sp,
                    color = if (selected) Color.White else ZybColors.textSecondary,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .then(
                            if (selected) {
                                // The selected chip gets a primary-to-secondary gradient and no
                                // border.
                                Modifier.background(
                                    Brush.horizontalGradient(listOf(ZybColors.primary, ZybColors.secondary)),
                                )
                            } else {
                                // The border uses the same 50% pill shape as the clip, so its
                                // outline follows the rounded edges.
                                Modifier
                                    .background(palette.cardAlt)
                                    .border(1.dp, ZybColors.border, RoundedCornerShape(50))
                            },
                        )
                        .clickable { if (code.isNotBlank()) certType.value = code }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
        }

        // Each keystroke replaces name.value directly; there is no trimming or validation at this
        // point.
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(L10n.tz(context, "证书名称")) },
            singleLine = true,
            colors = colors,
            shape = RoundedCornerShape(14.dp),
        )
        OutlinedTextField(
            value = issuer.value,
            onValueChange = { issuer.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(L10n.tz(context, "颁发机构")) },
            singleLine = true,
            colors = colors,
            shape = RoundedCornerShape(14.dp),
        )

        // A non-null draft means recognized values have been filled in and wait for confirmation.
        // The same check also changes the save button label and sets withRecognize.
        if (draft.value != null) {
            Text(
                text = L10n.tz(context, "已填入识别草稿，请核对后保存"),
                color = ZybColors.amber,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            GlassGhostButton(
                text = L10n.tz(context, "拍照识别"),
                onClick = { picker.launch("image/*") },
                modifier = Modifier.weight(1f),
                height = 48.dp,
                enabled = !busy.value,
            )
            // withRecognize is read from draft at click time, not at composition. busy drives both
            // enabled and the loading spinner, so the button cannot be pressed again while a save
            // is running.
            GlassPrimaryButton(
                text = L10n.tz(context, if (draft.value != null) "确认保存识别" else "保存"),
                onClick = {
                    saveManual(
                        context = context,
                        scope = scope,
                        name = name,
                        tip = tip,
                        busy = busy,
                        api = api,
                        certType = certType,
                        issuer = issuer,
                        draft = draft,
                        list = list,
                        certTypes = types,
                        showTrash = showTrash,
                        trash = trash,
                        withRecognize = draft.value != null,
                    )
                },
                modifier = Modifier.weight(1f),
                enabled = !busy.value,
                loading = busy.value,
                height = 48.dp,
            )
        }
    }
}
