package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Education fields: undergraduate school, level and major, plus master's school and major
 * when applying for a PhD. School and major fields show search suggestions while typing.
 */
private class GraduateFieldsContent(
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
    private val suggestJob: MutableState<Job?>,
    private val suggestKey: MutableState<String>,
    private val suggestions: MutableState<List<JSONObject>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A missing map entry shows as an empty field. Only the two undergraduate search fields
        // get the " *" label marker; the master's fields do not.
        GradField(graduateScreenText(context, "\u672c\u79d1\u9662\u6821") + " *", graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22\uff0c\u5982\uff1a\u534e\u4e2d\u79d1\u6280"), fields["undergradSchool"] ?: "") {
            // The undergrad flag is true for both school fields and false for both major fields.
            // Only mode separates undergraduate from graduate lookups.
            graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "undergradSchool", it, undergrad = true, mode = "undergrad")
        }
        // suggestKey and suggestions are shared by all four search fields, so at most one list is
        // shown: the one under the field whose key matches suggestKey. An empty list shows
        // nothing.
        if (suggestKey.value == "undergradSchool" && suggestions.value.isNotEmpty()) {
            GradSuggestList(suggestions.value, school = true) {
                // The picked item goes back under the same key as the list it came from. Keep
                // these keys in step with the ones in suggestKey checks and in GradField calls.
                graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "undergradSchool", it)
            }
        }
        // Level is picked from the fixed LEVELS chips, not searched. The current value, or an
        // empty string, marks the selection.
        GradChips(graduateScreenText(context, "\u9662\u6821\u5c42\u6b21"), LEVELS, fields["undergradLevel"] ?: "") { graduateScreenSetField(fields, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "undergradLevel", it) }
        GradField(graduateScreenText(context, "\u672c\u79d1\u4e13\u4e1a") + " *", graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22"), fields["undergradMajor"] ?: "") {
            graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "undergradMajor", it, undergrad = false, mode = "undergrad")
        }
        if (suggestKey.value == "undergradMajor" && suggestions.value.isNotEmpty()) {
            GradSuggestList(suggestions.value, school = false) {
                graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "undergradMajor", it)
            }
        }
        // The master's fields are composed only while type is "phd". Nothing here clears their
        // values when type changes.
        if (type.value == "phd") {
            GradField(graduateScreenText(context, "\u7855\u58eb\u9662\u6821"), graduateScreenText(context, "\u8f93\u5165\u5173\u952e\u5b57\u641c\u7d22"), fields["masterSchool"] ?: "") {
                // masterSchool passes undergrad = true like the undergraduate school field,
                // because that flag follows school versus major.
                graduateScreenSuggestField(scope, fields, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, suggestJob, suggestKey, suggestions, "masterSchool", it, undergrad = true, mode = "graduate")
            }
            if (suggestKey.value == "masterSchool" && suggestions.value.isNotEmpty()) {
                GradSuggestList(suggestions.value, school = true) {
                    graduateScreenPickSuggestion(fields, suggestJob, suggestions, suggestKey, scope, phase, loadingProfile, saveJob, tokenStore, draftPrefs, draftId, step, type, crossMajor, savingDraft, pendingSave, api, draftSaved, drafts, "masterSchool", it)
                }
            }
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
