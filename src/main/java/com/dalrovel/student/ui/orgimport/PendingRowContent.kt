/*
 * Renders one pending import row from a JSON object as a card. The card has a header with the
 * student's name and a pending label, a line with school, grade and stage, optional score,
 * subjects and interests lines, and then confirm and reject buttons. Each field is read under both
 * a snake_case key and a camelCase key. The shared acting, loading, error and rows states go into
 * the confirm and reject actions. The acting state also gates both buttons: while it holds a
 * non-empty value, neither button can be pressed.
 */
package com.dalrovel.student.ui.orgimport

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.GlassTokens
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Holds one row and the shared screen state. In this class, id is used only to match acting for
 * the confirm spinner.
 */
internal class PendingRowContent(
    private val row: JSONObject,
    private val context: Context,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val onNeedLogin: () -> Unit,
    private val id: String,
    private val acting: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val rows: MutableState<List<JSONObject>>,
) {

    @Composable
    fun Content() {
      Column(Modifier.fillMaxWidth()) {
        Row(
          Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // optString returns an empty string for a missing key, so ifBlank falls through to the
          // camelCase key and then to a dash.
          Text(
            row.optString("student_name").ifBlank { row.optString("studentName") }.ifBlank { "-" },
            color = GlassTokens.text,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
          )
          Text(L10n.tz(context, "待确认"), color = GlassTokens.pending, fontSize = 12.sp)
        }
        Spacer(Modifier.height(8.dp))
        val school = row.optString("school_name").ifBlank { row.optString("schoolName") }
        // Blank parts are dropped before joining. For example, school "A", grade "" and stage "B"
        // give "A · B", and all-blank parts give "-".
        val meta =
          listOf(school, row.optString("grade"), row.optString("stage"))
            .filter { it.isNotBlank() }
            .joinToString(" · ")
            .ifBlank { "-" }
        Text(meta, color = GlassTokens.text2, fontSize = 13.sp)

        val total = row.opt("total_score") ?: row.opt("totalScore")
        // opt can return JSONObject.NULL, whose toString is "null", so that string is rejected as
        // well as blank values.
        if (total != null && total.toString().isNotBlank() && total.toString() != "null") {
          Spacer(Modifier.height(4.dp))
          Text("${L10n.tz(context, "分数")} $total", color = GlassTokens.text2, fontSize = 13.sp)
        }
        val subjects = row.optString("subjects")
        if (subjects.isNotBlank()) {
          Text("${L10n.tz(context, "选科")} $subjects", color = GlassTokens.text2, fontSize = 13.sp)
        }
        val interests = row.optString("interests")
        if (interests.isNotBlank()) {
          Text("${L10n.tz(context, "兴趣")} $interests", color = GlassTokens.text2, fontSize = 13.sp)
        }

        Spacer(Modifier.height(12.dp))
        Row(
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalAlignment = Alignment.Top,
        ) {
          GlassPrimaryButton(
            L10n.tz(context, "确认绑定"),
            remember(scope, api, context, onNeedLogin, row) {
              OrgImportConfirmAction(row, scope, api, context, onNeedLogin, acting, loading, error, rows)
            },
            modifier = Modifier.weight(1f),
            enabled = acting.value.isNullOrEmpty(),
            loading = acting.value == "$id-ok",
          )
          // The reject button gets no loading flag, so it never shows a spinner for its own
          // action.
          GlassGhostButton(
            L10n.tz(context, "拒绝"),
            remember(scope, api, context, onNeedLogin, row) {
              OrgImportRejectAction(row, scope, api, context, onNeedLogin, acting, loading, error, rows)
            },
            modifier = Modifier.weight(1f),
            enabled = acting.value.isNullOrEmpty(),
          )
        }
      }
    }
}
