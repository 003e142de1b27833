/*
 * Builds the certificate screen from state holders the caller owns, and reads them again on every
 * recomposition. The showTrash flag picks one of two layouts: the form with the active list, or
 * the trash list alone. The form and the card click handlers get the same list, trash, tip and
 * showTrash holders, so they can replace those values and the screen redraws from the new ones.
 * Card taps start coroutines on the given scope, which call certificateAction for active cards or
 * trashedCertificateAction for trashed ones.
 */
package com.dalrovel.student.ui.talent

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 「荣誉证明」页面内容：顶部横幅、提示条，
 * 然后是识别表单与证书列表，或回收站列表（7 天内可恢复）。
 */
internal class TalentCertificatesScreenBody(
    private val context: Context,
    private val list: MutableState<List<JSONObject>>,
    private val tip: MutableState<String>,
    private val showTrash: MutableState<Boolean>,
    private val fieldColors: TextFieldColors,
    private val types: MutableState<List<JSONObject>>,
    private val palette: AppearancePalette,
    private val certType: MutableState<String>,
    private val name: MutableState<String>,
    private val issuer: MutableState<String>,
    private val draft: MutableState<JSONObject?>,
    private val picker: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val busy: MutableState<Boolean>,
    private val trash: MutableState<List<JSONObject>>
) {
    /**
     * As an operator, the instance is called like a composable function, body(pad), and pad holds
     * the insets supplied by the caller.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // padding(pad) comes before verticalScroll, so the insets stay outside the scrolling area.
        // The 16/8 dp padding and the tab-bar clearance are applied to the scrolled content.
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp).tabBarScrollClearance(scrollable = true),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The shadow is drawn before the clip so the clip does not cut it off. The clip comes
            // before the background so the hero gradient follows the 22 dp rounded shape. The
            // border is painted on top, and the last padding insets only the content.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .shadow(
                        18.dp,
                        RoundedCornerShape(22.dp),
                        ambientColor = ZybColors.deepBlue.copy(alpha = 0.28f),
                        spotColor = ZybColors.primary.copy(alpha = 0.32f)
                    )
                    .clip(RoundedCornerShape(22.dp))
                    .background(ZybColors.heroBrush)
                    .border(
                        1.2.dp,
                        Brush.linearGradient(
                            listOf(Color.White.copy(alpha = 0.55f), ZybColors.gold.copy(alpha = 0.45f), Color.White.copy(alpha = 0.2f))
                        ),
                        RoundedCornerShape(22.dp)
                    )
                    .padding(18.dp)
            ) {
                // The 120 dp circle is offset 28 dp right and 36 dp up, so it spills past the
                // top-end corner and the parent's rounded clip trims it.
                Box(
                    modifier = Modifier.align(Alignment.TopEnd).size(120.dp).offset(28.dp, (-36).dp)
                        .clip(CircleShape).background(Color.White.copy(alpha = 0.14f))
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 52 dp badge repeats the banner's order of shadow, then clip, then
                    // background and border, at a 16 dp radius.
                    Box(
                        modifier = Modifier.size(52.dp)
                            .shadow(
                                10.dp,
                                RoundedCornerShape(16.dp),
                                ambientColor = ZybColors.gold.copy(alpha = 0.35f)
                            )
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color.White.copy(alpha = 0.2f))
                            .border(1.dp, Color.White.copy(alpha = 0.45f), RoundedCornerShape(16.dp)),
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Default.WorkspacePremium, null, tint = ZybColors.gold, modifier = Modifier.size(28.dp)) }
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) gives the text column all width left after the 52 dp badge and
                    // the 14 dp spacer, so long titles wrap instead of pushing the row wider.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(L10n.tz(context, "荣誉与获奖证明"), fontSize = 20.sp, fontWeight = FontWeight.Black, color = Color.White)
                        Text(L10n.tz(context, "拍照识别草稿 → 核对确认 → 安全入库"), fontSize = 13.sp, color = Color.White.copy(alpha = 0.9f), modifier = Modifier.padding(top = 4.dp))
                        Row(
                            modifier = Modifier.padding(top = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The count comes from list.value.size and fills the {0} placeholder.
                            // For example, three entries give "3" in the chip, and it updates
                            // whenever list is replaced.
                            HeroStatChip(L10n.tz(context, "{0} 份在库", list.value.size))
                            HeroStatChip(L10n.tz(context, "删除可恢复"))
                        }
                    }
                }
            }
            // An empty or whitespace-only tip hides the banner completely. TipBanner gets the
            // holder itself, so it can change the tip.
            if (tip.value.isNotBlank()) {
                LuxSurface(
                    cornerRadius = 14.dp,
                    accentBorder = true,
                    elevated = false,
                    cardPad = 12.dp
                ) {
                    TipBanner(tip = tip)
                }
            }
            // When showTrash is true only the trash list is shown. Neither the form nor the active
            // list is drawn in that mode.
            if (!showTrash.value) {
                LuxSurface(
                    cornerRadius = 20.dp,
                    accentBorder = true,
                    elevated = true,
                    cardPad = 16.dp
                ) {
                    // The form gets every shared holder, including list, trash and showTrash, so
                    // what it submits can update the list and switch modes directly.
                    CertificateForm(context, fieldColors, types, palette, certType, name, issuer, draft, picker, scope, api, busy, tip, list, showTrash, trash)
                }
                Text(L10n.tz(context, "我的证书（{0}）", list.value.size), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ZybColors.deepBlue, modifier = Modifier.padding(top = 4.dp))
                // An empty active list shows a placeholder card instead of certificate cards.
                if (list.value.isEmpty()) {
                    LuxSurface(
                        cornerRadius = 18.dp,
                        accentBorder = false,
                        elevated = true,
                        cardPad = 20.dp
                    ) {
                        EmptyCertificates(context)
                    }
                } else {
                    for (cert in list.value) {
                        // The false argument marks the card as an active certificate, not a
                        // trashed one.
                        CertLuxCard(cert, false) {
                            // optString returns an empty string when certId is missing, so the
                            // blank check below covers both a missing and an empty id.
                            val certId = cert.optString("certId")
                            // With no usable id, the tap returns before any coroutine starts and
                            // no request is sent.
                            if (certId.isBlank()) return@CertLuxCard
                            // The action runs in a coroutine on the shared scope, so its network
                            // work does not block the click handler. The scope is also passed on,
                            // which lets the action start more work.
                            scope.launch { certificateAction(api, certId, context, tip, scope, list, types, showTrash, trash) }
                        }
                    }
                }
            } else {
                // Unlike the active heading, the trash heading shows no count.
                Text(L10n.tz(context, "回收站（7 天内可恢复）"), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ZybColors.deepBlue)
                if (trash.value.isEmpty()) {
                    LuxSurface(
                        cornerRadius = 18.dp,
                        accentBorder = false,
                        elevated = true,
                        cardPad = 20.dp
                    ) {
                        EmptyTrash(context)
                    }
                } else {
                    // Each trashed JSONObject gets its own card, drawn from trash.value in list
                    // order.
                    for (cert in trash.value) {
                        // The true argument marks the card as trashed, which sets it apart from
                        // active cards.
                        CertLuxCard(cert, true) {
                            val certId = cert.optString("certId")
                            if (certId.isBlank()) return@CertLuxCard
                            // Trashed cards call trashedCertificateAction instead of
                            // certificateAction, with the same set of shared holders.
                            scope.launch { trashedCertificateAction(api, certId, context, tip, scope, list, types, showTrash, trash) }
                        }
                    }
                }
            }
            // The fixed 28 dp spacer adds space at the bottom after the last card in either mode.
            Spacer(Modifier.height(28.dp))
        }
    }
}
