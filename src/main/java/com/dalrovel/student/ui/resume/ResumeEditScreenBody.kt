/*
 * Renders the resume editing form as a Compose screen body, with all of its state passed in as
 * MutableState handles so that this body and the helper composables it calls read and write the
 * same values. While loading is true, only a centred spinner is shown. Otherwise a scrolling
 * column shows, in order: a tip line, an optional guardian-consent card, basic info, a summary
 * card with a polish action, three list sections, academics, a notice and a save button. Every
 * section receives the same draft, so edits from any section land in one object. Saving launches
 * saveAndPickTemplate on the given scope, and the button is disabled whenever busy is true.
 */
package com.dalrovel.student.ui.resume

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.ZybColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * A caller creates an instance with the shared state and then invokes it like a composable,
 * passing the scaffold's padding.
 */
internal class ResumeEditScreenBody(
    private val loading: MutableState<Boolean>,
    private val context: Context,
    private val draft: ResumeDraft,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val resumeId: String,
    private val onNeedLogin: () -> Unit,
    private val onTemplates: (String) -> Unit,
    private val tip: MutableState<String>,
    private val guardian: MutableState<JSONObject?>,
    private val showGuardian: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val guardianBlock: Boolean,
    private val busy: MutableState<Boolean>,
    private val savedJson: MutableState<String>,
    private val savedTitle: MutableState<String>,
    private val polish: MutableState<JSONObject?>,
) {

    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The early return means none of the form sections are composed while loading is true.
        if (loading.value) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            return
        }
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .tabBarScrollClearance(enabled = true),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val tipText = tip.value
            // Tips that are empty or whitespace-only are skipped rather than rendered as blank
            // text.
            if (!tipText.isBlank()) {
                Text(tipText, color = ZybColors.textSecondary, fontSize = 13.sp)
            }

            // 仅在需要监护人同意时显示。
            val g = guardian.value?.takeIf { it.optBoolean("required") }
            // g is non-null only when the guardian JSON exists and its "required" flag is true;
            // optBoolean yields false for a missing key, so a missing flag hides the card.
            if (g != null) {
                SectionCard(L10n.tz(context, "\u76d1\u62a4\u4eba\u540c\u610f")) {
                    GuardianConsentContent(g, context, showGuardian)
                }
            }

            SectionCard(L10n.tz(context, "\u57fa\u672c\u4fe1\u606f")) {
                BasicInfoContent(context, title, draft)
            }

            // The polish button object is built from the shared state and invoked at once with the
            // trailing (), so it composes inside the header slot.
            SectionCard(
                L10n.tz(context, "\u81ea\u6211\u4ecb\u7ecd\u4e0e\u6838\u5fc3\u4eae\u70b9"),
                header = {
                    ResumeEditPolishButton(guardianBlock, scope, api, resumeId, context, onNeedLogin, busy, showGuardian, draft, savedJson, title, savedTitle, guardian, tip, polish)()
                },
                footer = {
                    ResumeHighlightsSection(context, draft)
                },
            )

            // The same ItemsSection handles all three lists; they differ only in the draft list,
            // field set, number and labels passed.
            ItemsSection(L10n.tz(context, "\u7279\u957f"), draft.talents, TalentFields, 20, L10n.tz(context, "\u6dfb\u52a0\u7279\u957f"))
            ItemsSection(L10n.tz(context, "\u83b7\u5956"), draft.awards, AwardFields, 30, L10n.tz(context, "\u6dfb\u52a0\u83b7\u5956"))
            ItemsSection(L10n.tz(context, "\u6d3b\u52a8\u4e0e\u7ecf\u5386"), draft.experiences, ExperienceFields, 20, L10n.tz(context, "\u6dfb\u52a0\u7ecf\u5386"))

            SectionCard(L10n.tz(context, "\u5b66\u4e1a\u60c5\u51b5")) {
                ResumeAcademicsSection(context, draft)
            }

            Text(
                L10n.tz(context, "\u8bf7\u53ea\u586b\u5199\u771f\u5b9e\u4fe1\u606f\uff0c\u5956\u9879\u548c\u7b49\u7ea7\u8981\u4e0e\u8bc1\u4e66\u4e00\u81f4"),
                color = ZybColors.textMuted, fontSize = 12.sp,
            )
            // The lambda is rebuilt only when one of the listed keys changes; the other values it
            // uses, such as draft and the MutableState handles, are not keys.
            val onSave = remember<() -> Unit>(scope, api, resumeId, context, onNeedLogin, onTemplates) {
                { scope.launch { saveAndPickTemplate(onTemplates, resumeId, draft, api, context, onNeedLogin, savedJson, title, savedTitle, busy, guardian, tip) } }
            }
            // Because enabled reads busy.value, further taps cannot launch another save while busy
            // is set.
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !busy.value,
                shape = RoundedCornerShape(16.dp),
            ) { ResumeSaveButtonLabel(context, busy) }
            // The spacer adds room below the button on top of the tab bar clearance applied to the
            // column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
