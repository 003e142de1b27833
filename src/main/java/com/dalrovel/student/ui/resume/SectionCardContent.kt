/*
 * Builds the body of the template access card from the access object `a`: a status line chosen by
 * `mode`, an optional guardian prompt, PDF and Word download buttons, and purchase buttons when
 * `needPay` is set. Both download buttons read the same `downloading` state and are disabled while
 * it is non-blank, so this card starts only one download at a time. Each download click hands the
 * screen's shared states (`tpl`, `tip`, `showGuardian`, `accessRev`) to `resumeTemplateDownload`,
 * differing only in `format`. Purchases are not done here; they are handed to the `onPay` and
 * `onMember` callbacks.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

// Access card of the template screen: access status, guardian hint, download and purchase buttons.
internal fun SectionCardContent(mode: String?, context: Context, a: JSONObject, guardianBlock: Boolean, g: JSONObject?, coroutineScope: CoroutineScope, api: ApiClient, resumeId: String, onNeedLogin: () -> Unit, onPay: (String) -> Unit, onMember: () -> Unit, showGuardian: MutableState<Boolean>, downloading: MutableState<String>, tpl: MutableState<String>, tip: MutableState<String>, accessRev: MutableState<Int>, price: MutableState<Double>): @Composable ColumnScope.() -> Unit = {
                val modeText = when (mode) {
                    "member" -> L10n.tz(context, "会员权益：可下载全部模板和 Word 版")
                    "single" -> L10n.tz(context, "已单份购买：30 天内还可下载 {0} 次", a.optInt("singleLeft"))
                    "free" -> L10n.tz(context, "本月免费次数还剩 {0} 次，PDF 页脚带「由智愿宝生成」", a.optInt("freeLeft"))
                    else -> {
                        // A null or unrecognised mode also lands here, and so does "none", which
                        // is the only mode drawn in amber. A blank reason falls back to the
                        // default upgrade message; otherwise the reason text itself is passed to
                        // `L10n.tz` as the key.
                        val r = a.s("reason")
                        L10n.tz(context, if (r.isBlank()) "专业模板需开通会员或单份购买" else r)
                    }
                }
                Text(
                    modeText,
                    color = if (mode == "none") ZybColors.amber else ZybColors.secondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )

                if (guardianBlock) {
                    // `g` may be null, and then the hint key is empty rather than a crash.
                    Text(L10n.tz(context, g?.s("hint") ?: ""), color = ZybColors.textSecondary, fontSize = 12.sp)
                    // This button only raises `showGuardian`, the same flag the download calls
                    // receive, so the guardian dialog can be opened from here or from a download.
                    OutlinedButton(onClick = { showGuardian.value = true }, shape = RoundedCornerShape(12.dp), content = GuardianButtonContent(context))
                }

                Button(
                    modifier = Modifier.fillMaxWidth(),
                    enabled = a.optBoolean("canDownload") && downloading.value.isBlank(),
                    shape = RoundedCornerShape(14.dp),
                    onClick = { resumeTemplateDownload(coroutineScope, downloading, api, resumeId, context, onNeedLogin, tpl, tip, showGuardian, accessRev, format = "pdf") },
                    content = PdfButtonContent(context, downloading),
                )

                OutlinedButton(
                    modifier = Modifier.fillMaxWidth(),
                    enabled = a.optBoolean("canWord") && downloading.value.isBlank(),
                    shape = RoundedCornerShape(14.dp),
                    onClick = { resumeTemplateDownload(coroutineScope, downloading, api, resumeId, context, onNeedLogin, tpl, tip, showGuardian, accessRev, format = "word") },
                    content = WordButtonContent(context, downloading),
                )

                if (!a.optBoolean("member")) {
                    // This note depends only on the `member` flag, not on `canWord`, so it shows
                    // even when Word downloads happen to be enabled.
                    Text(L10n.tz(context, "Word 版仅对会员开放"), color = ZybColors.textMuted, fontSize = 11.sp)
                }

                if (a.optBoolean("needPay")) {
                    // `optString` returns an empty string for a missing `taskId`, and `ifBlank`
                    // then builds a fallback id. For example, resume "r1" with template "modern"
                    // gives "r1@modern".
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        onClick = { onPay(a.optString("taskId").ifBlank { "$resumeId@${tpl.value}" }) },
                        content = PriceButtonContent(context, a, price),
                    )
                    // Membership is offered only as an alternative to the single purchase and
                    // never appears on its own.
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        onClick = onMember,
                        content = MemberButtonContent(context),
                    )
                }
            }
