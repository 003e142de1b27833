/*
 * Draws a template picker, a watermarked resume preview with a page switcher and a download
 * section, and fetches preview and access data from the server when a template is picked. Apart
 * from the running template job, all state lives in MutableState objects passed in by the caller,
 * so any write here recomposes whatever else reads them. Tapping a card clears the page, image and
 * access, cancels the earlier request and launches launchTemplateRequest, which sets the price,
 * loads preview page 0 and then the access info. The download section is shown only while access
 * is non-null, so it stays hidden between a pick and the end of loadAccess.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.UnauthorizedException
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class ResumeTemplateBody(
    private val templates: MutableState<List<JSONObject>>,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val resumeId: String,
    private val tpl: MutableState<String>,
    private val page: MutableState<Int>,
    private val image: MutableState<ImageBitmap?>,
    private val access: MutableState<JSONObject?>,
    private val tip: MutableState<String>,
    private val context: Context,
    private val previewLoading: MutableState<Boolean>,
    private val pageCount: MutableState<Int>,
    private val onNeedLogin: () -> Unit,
    private val onPay: (String) -> Unit,
    private val onMember: () -> Unit,
    private val showGuardian: MutableState<Boolean>,
    private val downloading: MutableState<String>,
    private val accessRev: MutableState<Int>,
    private val price: MutableState<Double>,
) {
    /**
     * Holds the coroutine for the latest pick so that a newer pick can cancel it; the catch blocks
     * below rethrow CancellationException, so a cancelled load ends without writing a tip.
     */
    private var templateJob: Job? = null

    /**
     * As an operator, invoke lets the caller render an instance like a composable function, for
     * example body(pad).
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .tabBarScrollClearance(enabled = true),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                templates.value.forEach { t ->
                    val code = t.optString("code")
                    // A card counts as selected when its "code" equals tpl, so at most one card is
                    // highlighted unless two templates share a code.
                    val sel = code == tpl.value
                    TemplateCard(t, sel) {
                        // Tapping the card that is already selected returns early, so the same
                        // template is never reset or requested twice.
                        if (code == tpl.value) return@TemplateCard
                        tpl.value = code
                        page.value = 0
                        // Clearing image and access hides the old preview and the download section
                        // until the new template's data arrives.
                        image.value = null
                        access.value = null
                        // The old job is cancelled before the new one is assigned, so only the
                        // latest pick keeps loading.
                        templateJob?.cancel()
                        templateJob = scope.launch {
                            launchTemplateRequest(api, resumeId, code)
                        }
                    }
                }
            }
            // tip is filled by the error paths of loadAccess and loadPreview, and a blank value
            // shows nothing.
            if (tip.value.isNotBlank()) {
                Text(tip.value, color = ZybColors.danger, fontSize = 13.sp)
            }
            LuxSurface(cornerRadius = 18.dp, padding = 8.dp) {
                PreviewImageContent(context, image, previewLoading)
            }
            // Watermark hint and pager sit below the preview image.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    if (previewLoading.value) L10n.tz(context, "正在生成预览…") else L10n.tz(
                        context,
                        "预览图带水印，下载的正式文件不带水印",
                    ),
                    color = ZybColors.textMuted,
                    fontSize = 11.sp,
                    modifier = Modifier.weight(1f),
                )
                // The pager appears only for multi-page previews and keeps page in 0..pageCount-1;
                // with pageCount 3 and page 2 it shows "3 / 3" and next is disabled.
                if (pageCount.value > 1) {
                    TextButton(
                        onClick = { if (page.value > 0) page.value-- },
                        enabled = page.value > 0,
                    ) { PagerArrowPrev(context) }
                    Text("${page.value + 1} / ${pageCount.value}", fontSize = 12.sp)
                    TextButton(
                        onClick = { if (page.value < pageCount.value - 1) page.value++ },
                        enabled = page.value < pageCount.value - 1,
                    ) { PagerArrowNext(context) }
                }
            }
            // Download section, shown once the access info has loaded.
            access.value?.let { acc ->
                val mode = acc.optString("mode")
                val g = acc.optJSONObject("guardian")
                // optBoolean yields false for missing keys, so there is a block only when a
                // guardian object exists, "required" is true and "consented" is not; with no
                // guardian object there is no block.
                val guardBlocked = g != null && g.optBoolean("required") && !g.optBoolean("consented")
                SectionCard(L10n.tz(context, "下载"), null, content = SectionCardContent(
                        mode = mode,
                        context = context,
                        a = acc,
                        guardianBlock = guardBlocked,
                        g = g,
                        coroutineScope = scope,
                        api = api,
                        resumeId = resumeId,
                        onNeedLogin = onNeedLogin,
                        onPay = onPay,
                        onMember = onMember,
                        showGuardian = showGuardian,
                        downloading = downloading,
                        tpl = tpl,
                        tip = tip,
                        accessRev = accessRev,
                        price = price,
                    ))
            }
            // Adds bottom space after the last section.
            Spacer(Modifier.height(24.dp))
        }
    }

    /** Refills the preview (first page) and the access info of the template just picked. */
    suspend fun launchTemplateRequest(api: ApiClient, resumeId: String, code: String) {
        // Uses the picked template's price, and optDouble falls back to the current price when the
        // key is missing or not numeric; with no matching template the price stays as it was.
        templates.value.firstOrNull { it.optString("code") == code }?.let { price.value = it.optDouble("price", price.value) }
        // The calls run one after another in the same coroutine, so access is requested only after
        // the preview call returns or fails.
        loadPreview(code, 0)
        loadAccess(code)
    }

    /** Reads the download rights of a template from the server (also after a download or consent). */
    suspend fun loadAccess(code: String) {
        // An UnauthorizedException goes to onNeedLogin instead of tip, and every other failure
        // becomes a message through errText.
        try { access.value = api.resumeAccess(resumeId, code) }
        catch (e: CancellationException) { throw e }
        catch (_: UnauthorizedException) { onNeedLogin() }
        catch (e: Exception) { tip.value = errText(context, e, "加载失败") }
    }

    /** Loads one page of the watermarked preview. */
    suspend fun loadPreview(code: String, pg: Int) {
        previewLoading.value = true
        // The finally block clears the loading flag only if tpl still equals code; when a newer
        // pick has changed tpl, the flag stays set for the newer load to clear.
        try {
            val p = api.resumePreview(resumeId, code, pg)
            // A missing "pageCount" counts as 1, which hides the pager.
            pageCount.value = p.optInt("pageCount", 1)
            image.value = previewBitmap(p)
        } catch (e: CancellationException) { throw e }
        catch (_: UnauthorizedException) { onNeedLogin() }
        catch (e: Exception) { tip.value = errText(context, e, "预览生成失败") }
        finally { if (tpl.value == code) previewLoading.value = false }
    }
}
