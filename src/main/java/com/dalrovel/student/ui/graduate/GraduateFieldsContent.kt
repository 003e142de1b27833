/*
 * Renders the graduate form's input fields from a shared SnapshotStateMap keyed by field name.
 * invoke draws the academic and experience section, and Education draws the school and major
 * fields. Every edit reaches setField with the field's key plus the same shared draft, profile and
 * step state objects, so all fields write back through one path. Each experience field gets a
 * GradAiTools row that calls openAI with that field's key. School and major fields call
 * graduateScreenSuggestField, and all four share one suggestJob, suggestKey and suggestions trio.
 * Which fields appear depends on type.value: "kaoyan" adds expectedScore and "phd" adds the
 * master's fields.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

// Background fields of the graduate form; each edit goes through setField, experience fields also get AI tools.
internal class GraduateFieldsContent(
    private val fields: SnapshotStateMap<String, String>,
    private val scope: CoroutineScope,
    private val draftPrefs: SharedPreferences,
    private val tokenStore: TokenStore,
    private val api: ApiClient,
    private val context: Context,
    private val phase: MutableIntState,
    private val loadingProfile: MutableState<Boolean>,
    private val saveJob: MutableState<Job?>,
    private val draftId: MutableState<String>,
    private val step: MutableIntState,
    private val type: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val savingDraft: MutableState<Boolean>,
    private val pendingSave: MutableState<Boolean>,
    private val draftSaved: MutableState<Boolean>,
    private val drafts: MutableState<List<JSONObject>>,
    private val aiOptions: MutableState<List<GradAIOption>>,
    private val aiError: MutableState<String?>,
    private val aiInstruction: MutableState<String>,
    private val aiGenerating: MutableState<Boolean>,
    private val sampleCategory: MutableState<String>,
    private val aiSession: MutableState<GradAISession?>,
    private val aiBusy: MutableState<Boolean>,
    private val aiRemaining: MutableState<Int?>,
    private val suggestJob: MutableState<Job?>,
    private val suggestKey: MutableState<String>,
    private val suggestions: MutableState<List<JSONObject>>,
) : (@Composable () -> Unit) {
    /**
     * Because the class implements a composable function type, an instance can be passed wherever
     * a composable lambda is expected. Invoking it draws this section, and its reads of fields and
     * type during composition make Compose recompose it when they change.
     */
    @Composable
    override fun invoke() {
        // GPA and rank share one row, each weighted 1f, so they split the width evenly after the
        // 10dp gap.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // remember keyed on scope, draftPrefs, tokenStore and api keeps one callback instance
            // across recompositions until one of those four changes. The other state holders are
            // reached through the captured instance when the lambda runs, not used as keys. A key
            // missing from fields reads as an empty string.
            GradField(tz(context, "GPA / 均分"), tz(context, "如：3.6/4 或 86"), fields["gpa"] ?: "", modifier = Modifier.weight(1f), onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "gpa", value) } })
            GradField(tz(context, "专业排名"), tz(context, "如：15/120"), fields["rank"] ?: "", modifier = Modifier.weight(1f), onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "rank", value) } })
        }
        GradField(tz(context, "英语水平"), tz(context, "如：六级 520、雅思 6.5"), fields["englishLevel"] ?: "", onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "englishLevel", value) } })
        // expectedScore is shown only when type.value is exactly "kaoyan". Because the remember
        // sits inside the if, its callback is forgotten when the field leaves composition and
        // rebuilt when it returns. Hiding the field does not remove its value from fields.
        if (type.value == "kaoyan") GradField(tz(context, "预估初试分"), tz(context, "如：380"), fields["expectedScore"] ?: "", onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "expectedScore", value) } })
        // The positional true is passed only to the four experience fields, and each of them is
        // followed by a GradAiTools row.
        GradField(tz(context, "科研经历"), tz(context, "项目、课题、实验室经历"), fields["research"] ?: "", true, onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "research", value) } })
        // has(fields, "research") is recomputed on every composition from the current map, so the
        // AI tools row's first argument follows the field's content as it is edited.
        val researchHas = has(fields, "research")
        // This callback is remembered only on scope and api. openAI receives the whole AI state
        // set plus type, crossMajor and the key "research", so the call names the field it is for.
        // The handler argument is supplied by GradAiTools.
        GradAiTools(researchHas, onOpenAI = remember(scope, api) { { handler -> openAI(scope, aiOptions, aiError, aiInstruction, aiGenerating, sampleCategory, aiSession, fields, aiBusy, api, type, crossMajor, aiRemaining, "research", handler) } })
        // Competitions, publications and internship repeat the research pattern but pass an empty
        // placeholder instead of a translated hint.
        GradField(tz(context, "竞赛获奖"), "", fields["competitions"] ?: "", true, onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "competitions", value) } })
        val competitionsHas = has(fields, "competitions")
        GradAiTools(competitionsHas, onOpenAI = remember(scope, api) { { handler -> openAI(scope, aiOptions, aiError, aiInstruction, aiGenerating, sampleCategory, aiSession, fields, aiBusy, api, type, crossMajor, aiRemaining, "competitions", handler) } })
        GradField(tz(context, "论文专利"), "", fields["publications"] ?: "", true, onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "publications", value) } })
        val publicationsHas = has(fields, "publications")
        GradAiTools(publicationsHas, onOpenAI = remember(scope, api) { { handler -> openAI(scope, aiOptions, aiError, aiInstruction, aiGenerating, sampleCategory, aiSession, fields, aiBusy, api, type, crossMajor, aiRemaining, "publications", handler) } })
        GradField(tz(context, "实习经历"), "", fields["internship"] ?: "", true, onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "internship", value) } })
        val internshipHas = has(fields, "internship")
        // Each experience field passes its own key to openAI, so the shared AI state is reused
        // across all four fields rather than kept per field.
        GradAiTools(internshipHas, onOpenAI = remember(scope, api) { { handler -> openAI(scope, aiOptions, aiError, aiInstruction, aiGenerating, sampleCategory, aiSession, fields, aiBusy, api, type, crossMajor, aiRemaining, "internship", handler) } })
        // workYears is shown for every type, unlike expectedScore and the master's fields.
        GradField(tz(context, "工作年限"), tz(context, "如：2"), fields["workYears"] ?: "", onValueChange = remember(scope, draftPrefs, tokenStore, api) { { value -> setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "workYears", value) } })
    }

    /**
     * Education fields: undergraduate school, level and major, plus master's school and major
     * when applying for a PhD. School and major fields show search suggestions while typing.
     */
    @Composable
    fun Education() {
        // Here the trailing lambda handles each edit by calling graduateScreenSuggestField instead
        // of setField directly. It passes the shared suggestJob, suggestKey and suggestions along
        // with the field key, the undergrad flag and the mode.
        GradField(graduateScreenText(context, "\u672c\u79d1\u9662\u6821") + " *", graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22\uff0c\u5982\uff1a\u534e\u4e2d\u79d1\u6280"), fields["undergradSchool"] ?: "") {
            graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "undergradSchool", it, undergrad = true, mode = "undergrad")
        }
        // One suggestion list serves every searchable field. It is drawn under a field only when
        // suggestKey names that field and the list is non-empty, and since suggestKey holds a
        // single key, at most one list appears at a time.
        if (suggestKey.value == "undergradSchool" && suggestions.value.isNotEmpty()) {
            GradSuggestList(suggestions.value, school = true) {
                // Picking an entry goes through graduateScreenPickSuggestion with the same key.
                // That function receives the suggestion job, list and key states as well as the
                // full setField state set.
                graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "undergradSchool", it)
            }
        }
        // The level chips choose from LEVELS and write undergradLevel through setField directly.
        // This callback is not wrapped in remember, so a new lambda is created on each
        // recomposition.
        GradChips(graduateScreenText(context, "\u9662\u6821\u5c42\u6b21"), LEVELS, fields["undergradLevel"] ?: "") { setField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "undergradLevel", it) }
        GradField(graduateScreenText(context, "\u672c\u79d1\u4e13\u4e1a") + " *", graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22"), fields["undergradMajor"] ?: "") {
            // In these calls the undergrad flag is false only for the two major fields and true
            // for both school fields, including masterSchool. The mode is "undergrad" or
            // "graduate" according to the degree stage.
            graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "undergradMajor", it, undergrad = false, mode = "undergrad")
        }
        // GradSuggestList's school argument is false here and for masterMajor, matching the
        // undergrad flag passed by the field above it.
        if (suggestKey.value == "undergradMajor" && suggestions.value.isNotEmpty()) {
            GradSuggestList(suggestions.value, school = false) {
                graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "undergradMajor", it)
            }
        }
        // The master's school and major fields appear only when type.value is "phd". Nothing in
        // this method clears their values from fields when the type changes.
        if (type.value == "phd") {
            GradField(graduateScreenText(context, "\u7855\u58eb\u9662\u6821"), graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22"), fields["masterSchool"] ?: "") {
                // This works like the undergraduate school search but passes mode "graduate", and
                // it competes for the same shared suggestion state.
                graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "masterSchool", it, undergrad = true, mode = "graduate")
            }
            if (suggestKey.value == "masterSchool" && suggestions.value.isNotEmpty()) {
                GradSuggestList(suggestions.value, school = true) {
                    graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "masterSchool", it)
                }
            }
            // Like masterSchool, this field's suggestions appear only while suggestKey is
            // "masterMajor", so typing here replaces any list shown under another field.
            GradField(graduateScreenText(context, "\u7855\u58eb\u4e13\u4e1a"), graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22"), fields["masterMajor"] ?: "") {
                graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "masterMajor", it, undergrad = false, mode = "graduate")
            }
            if (suggestKey.value == "masterMajor" && suggestions.value.isNotEmpty()) {
                GradSuggestList(suggestions.value, school = false) {
                    graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "masterMajor", it)
                }
            }
        }
    }
}
