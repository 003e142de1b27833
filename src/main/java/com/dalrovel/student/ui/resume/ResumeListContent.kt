/*
 * Renders the resume list screen: an optional rules card, a create button, an error tip, and then
 * either a spinner, an empty hint or one card per resume. Everything it shows is read from the
 * MutableState holders passed in, so the screen recomposes whenever the loading, creating or
 * delete code writes to them. Tapping the button launches createResume in the given scope. Tapping
 * a card passes that row's resumeId to onOpen, and each row's content also receives the shared
 * pendingDelete state.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds no state of its own; every MutableState belongs to the caller and is read or written here
 * by reference.
 */
class ResumeListContent(
    private val context: Context,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val onOpen: (String) -> Unit,
    private val onNeedLogin: () -> Unit,
    private val rules: MutableState<List<String>>,
    private val creating: MutableState<Boolean>,
    private val tip: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val rows: MutableState<List<JSONObject>>,
    private val pendingDelete: MutableState<JSONObject?>
) {
    @Composable
    operator fun invoke(pad: PaddingValues) {
        Column(
            Modifier.fillMaxSize().padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .tabBarScrollClearance(enabled = true),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The rules card is left out entirely while the rules list is empty.
            if (rules.value.isNotEmpty()) {
                SectionCard(L10n.tz(context, "下载说明")) { RulesBody(rules, context) }
            }
            Button(
                onClick = { if (!creating.value) scope.launch { createResume(api, onOpen, onNeedLogin, context, creating, tip) } },
                enabled = !creating.value,
                shape = RoundedCornerShape(14.dp),
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) { CreateLabel(context, creating) }
            // Blank tips are hidden, so setting tip to an empty or whitespace string removes the
            // message.
            if (tip.value.isNotBlank()) {
                Text(tip.value, color = ZybColors.danger, fontSize = 13.sp)
            }
            when { loading.value && rows.value.isEmpty() -> Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) { CircularProgressIndicator() }

                // The spinner only replaces an empty list, so a reload keeps existing rows
                // visible; this hint appears only when rows are empty and loading is false.
                rows.value.isEmpty() -> Text(
                    L10n.tz(context, "还没有简历，先从特长档案生成一份，再补充获奖和经历"),
                    color = ZybColors.textSecondary, fontSize = 13.sp
                )

                else -> rows.value.forEach { r ->
                    val id = r.optString("resumeId")
                    // The id is read once per row, so each click lambda opens its own row's
                    // resume.
                    LuxSurface(cornerRadius = 18.dp, elevated = true, bordered = true, onClick = { onOpen(id) }, padding = 14.dp) { resumeRowContent(r, context, pendingDelete) }
                }
            }
            // Adds 24dp after the last item, on top of the tab bar clearance applied to the
            // column.
            Spacer(Modifier.height(24.dp))
        }
    }
}
