/*
 * Renders the "target" part of a graduate form as a composable: text fields, AI helper buttons,
 * chip selectors, a suggestion list and a switch. Each input reads its value from the shared
 * fields map under a fixed key and sends edits to setField, along with the screen's draft and save
 * state. The targetMajor field is the exception: it goes through graduateScreenSuggestField, and
 * choosing a suggestion calls graduateScreenPickSuggestion. The class keeps no state of its own;
 * every holder comes from the constructor, so the owner decides how long that state lives and who
 * else shares it.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Gathers the screen's state holders, services and palette so invoke can pass them to the helper
 * functions without taking them as parameters. Each instance wraps the same MutableState objects
 * the caller owns, so any write made here shows up wherever else those holders are read. All
 * properties are private and are only read inside invoke.
 */
class GraduateTargetContent(
    private val fields: androidx.compose.runtime.snapshots.SnapshotStateMap<String, String>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val draftPrefs: android.content.SharedPreferences,
    private val tokenStore: com.dalrovel.student.data.TokenStore,
    private val api: com.dalrovel.student.data.ApiClient,
    private val context: android.content.Context,
    private val phase: androidx.compose.runtime.MutableIntState,
    private val loadingProfile: androidx.compose.runtime.MutableState<Boolean>,
    private val saveJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    private val draftId: androidx.compose.runtime.MutableState<String>,
    private val step: androidx.compose.runtime.MutableIntState,
    private val type: androidx.compose.runtime.MutableState<String>,
    private val crossMajor: androidx.compose.runtime.MutableState<Boolean>,
    private val savingDraft: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingSave: androidx.compose.runtime.MutableState<Boolean>,
    private val draftSaved: androidx.compose.runtime.MutableState<Boolean>,
    private val drafts: androidx.compose.runtime.MutableState<List<org.json.JSONObject>>,
    private val aiOptions: androidx.compose.runtime.MutableState<List<com.dalrovel.student.ui.graduate.GradAIOption>>,
    private val aiError: androidx.compose.runtime.MutableState<String?>,
    private val aiInstruction: androidx.compose.runtime.MutableState<String>,
    private val aiGenerating: androidx.compose.runtime.MutableState<Boolean>,
    private val sampleCategory: androidx.compose.runtime.MutableState<String>,
    private val aiSession: androidx.compose.runtime.MutableState<com.dalrovel.student.ui.graduate.GradAISession?>,
    private val aiBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val aiRemaining: androidx.compose.runtime.MutableState<Int?>,
    private val suggestJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    private val suggestKey: androidx.compose.runtime.MutableState<String>,
    private val suggestions: androidx.compose.runtime.MutableState<List<org.json.JSONObject>>,
    private val palette: com.dalrovel.student.ui.theme.AppearancePalette
) {
    // Declared as an operator, so an instance can be called like a function, such as content(). It
    // emits its children in order without its own Column, so their placement comes from the
    // caller's layout scope. Only the Row near the end groups its own children.
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // Target-field text input. A missing key shows as an empty string, so the first keystroke
        // starts a fresh value. Each change passes the key "targetField" and the new text to
        // setField, which also gets every draft-related holder.
        GradField(
                    tz(context, "目标方向"),
                    tz(context, "如：人工智能"),
                    fields["targetField"] ?: "",
                    onValueChange = {
                        setField(
                            fields,
                            scope,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            "targetField",
                            it
                        )
                    }
                )
                // AI helper for targetField. hasOptions comes from has on the same key, and multi
                // is true here but left at its default for the notes helper below. Whatever the
                // tools pass to onOpenAI goes on to openAI together with the key "targetField" and
                // the AI session holders.
                GradAiTools(
                    hasOptions = has(fields, "targetField"),
                    multi = true,
                    onOpenAI = {
                        openAI(
                            scope,
                            aiOptions,
                            aiError,
                            aiInstruction,
                            aiGenerating,
                            sampleCategory,
                            aiSession,
                            fields,
                            aiBusy,
                            api,
                            type,
                            crossMajor,
                            aiRemaining,
                            "targetField",
                            it
                        )
                    }
                )
                // Target-major input. Unlike the plain fields, changes go to
                // graduateScreenSuggestField, which also receives suggestJob, suggestKey and
                // suggestions so it can drive the list below. The trailing false and "graduate"
                // are passed as they stand.
                GradField(
                    tz(context, "目标专业"),
                    tz(context, "输入关键字搜索"),
                    fields["targetMajor"] ?: "",
                    onValueChange = {
                        graduateScreenSuggestField(
                            scope,
                            fields,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            suggestJob,
                            suggestKey,
                            suggestions,
                            "targetMajor",
                            it,
                            false,
                            "graduate"
                        )
                    }
                )
                // Shows the list only when suggestKey is "targetMajor" and there is at least one
                // suggestion. Suggestions fetched for some other key therefore never appear under
                // this field. The list item passed to the lambda goes to
                // graduateScreenPickSuggestion with the same key, which also gets the suggestion
                // state and the draft holders.
                if (suggestKey.value == "targetMajor" && suggestions.value.isNotEmpty()) GradSuggestList(
                    suggestions.value,
                    false
                ) { graduateScreenPickSuggestion(
                    fields,
                    suggestJob,
                    suggestions,
                    suggestKey,
                    scope,
                    phase,
                    loadingProfile,
                    saveJob,
                    tokenStore,
                    draftPrefs,
                    draftId,
                    step,
                    type,
                    crossMajor,
                    savingDraft,
                    pendingSave,
                    api,
                    draftSaved,
                    drafts,
                    "targetMajor",
                    it
                ) }
                // Single-choice chips built from TARGET_LEVELS. The current selection is the
                // stored string, or "" when none is stored. Choosing a chip stores it under
                // "targetSchoolLevel" through setField.
                GradChips(
                    tz(context, "目标院校层次"),
                    TARGET_LEVELS,
                    fields["targetSchoolLevel"] ?: "",
                    onSelect = {
                        setField(
                            fields,
                            scope,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            "targetSchoolLevel",
                            it
                        )
                    }
                )
                // Cities are kept as one raw string, exactly as typed. Nothing here splits on the
                // comma that the hint suggests, so any parsing happens wherever the value is read.
                GradField(
                    tz(context, "意向城市"),
                    tz(context, "多个用逗号分隔，如：北京,上海"),
                    fields["targetCities"] ?: "",
                    onValueChange = {
                        setField(
                            fields,
                            scope,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            "targetCities",
                            it
                        )
                    }
                )
                // The degree-type chips are left out when type is "phd". Hiding them does not
                // remove an existing "degreeType" entry from fields, so a value picked before
                // switching to "phd" stays in the map.
                if (type.value != "phd") GradChips(
                    tz(context, "学位类型"),
                    DEGREE_TYPES,
                    fields["degreeType"] ?: "",
                    onSelect = {
                        setField(
                            fields,
                            scope,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            "degreeType",
                            it
                        )
                    }
                )
                // Study-mode chips from STUDY_MODES. They follow the same setField path as the
                // other chip group, under the key "studyMode".
                GradChips(
                    tz(context, "学习方式"),
                    STUDY_MODES,
                    fields["studyMode"] ?: "",
                    onSelect = {
                        setField(
                            fields,
                            scope,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            "studyMode",
                            it
                        )
                    }
                )
                // Label-and-toggle row that is centred vertically. The label's weight(1f) fills
                // the spare width, which pushes the switch to the far end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Uses the palette's primary text colour at 14sp semibold, so the label
                    // follows the current appearance palette.
                    Text(
                        tz(context, "跨专业报考"),
                        fontSize = 14.sp,
                        color = palette.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    // Unlike every other input in this section, the toggle writes crossMajor
                    // directly and does not call setField. Any draft or save handling that
                    // setField does is not started by this change here. The new value is still
                    // seen by later setField and openAI calls, because they receive the same
                    // crossMajor holder.
                    Switch(
                        crossMajor.value,
                        { crossMajor.value = it },
                        colors = SwitchDefaults.colors(checkedTrackColor = ZybColors.primary)
                    )
                }
                // Free-text notes field. It passes an extra positional true that the other
                // GradField calls leave out, and edits are stored under "notes" through setField.
                GradField(
                    tz(context, "其他补充"),
                    tz(context, "想重点了解的问题、家庭或经济等限制"),
                    fields["notes"] ?: "",
                    true,
                    onValueChange = {
                        setField(
                            fields,
                            scope,
                            phase,
                            loadingProfile,
                            saveJob,
                            tokenStore,
                            draftPrefs,
                            draftId,
                            step,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            "notes",
                            it
                        )
                    }
                )
                // AI helper for notes, using the default for multi, whereas the targetField helper
                // sets it to true. hasOptions checks the "notes" key, and openAI gets "notes" as
                // its field key.
                GradAiTools(
                    hasOptions = has(fields, "notes"),
                    onOpenAI = {
                        openAI(
                            scope,
                            aiOptions,
                            aiError,
                            aiInstruction,
                            aiGenerating,
                            sampleCategory,
                            aiSession,
                            fields,
                            aiBusy,
                            api,
                            type,
                            crossMajor,
                            aiRemaining,
                            "notes",
                            it
                        )
                    }
                )
    }
}
