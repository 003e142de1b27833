/*
 * Draws the top block of the graduate planning screen and picks its content from phase each time
 * it recomposes, so changing phase swaps the whole block. The caller passes in Compose state
 * holders for the whole screen. Most of them are never read here: they are handed unchanged to
 * goStep when the user picks a step. The only state this class writes is type, through the type
 * switch. The generation view reads progress, elapsed and progressMessage, but nothing in this
 * class changes them, so the ring and message move only when other code writes them.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.ui.guide.guideAnchor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Hero header content of the graduate planning screen.
 * Phase 0 shows the type switch and step bar, phase 1 the generation progress,
 * any other phase the finished-report title.
 */
internal class GraduateHeroHeader(
    private val stepDone: List<Boolean>,
    private val scope: CoroutineScope,
    private val scrollState: ScrollState,
    private val draftPrefs: SharedPreferences,
    private val tokenStore: TokenStore,
    private val api: ApiClient,
    private val phase: MutableIntState,
    private val context: Context,
    private val type: MutableState<String>,
    private val step: MutableIntState,
    private val fields: SnapshotStateMap<String, String>,
    private val errorText: MutableState<String?>,
    private val suggestKey: MutableState<String>,
    private val suggestions: MutableState<List<JSONObject>>,
    private val saveJob: MutableState<Job?>,
    private val loadingProfile: MutableState<Boolean>,
    private val draftId: MutableState<String>,
    private val crossMajor: MutableState<Boolean>,
    private val savingDraft: MutableState<Boolean>,
    private val pendingSave: MutableState<Boolean>,
    private val draftSaved: MutableState<Boolean>,
    private val drafts: MutableState<List<JSONObject>>,
    private val progress: MutableIntState,
    private val elapsed: MutableIntState,
    private val progressMessage: MutableState<String>
) {

    /**
     * Because invoke is declared as an operator, the caller draws the header as
     * header(columnScope). Reading phase.intValue, step.intValue and the progress values inside it
     * makes the header recompose whenever any of those states changes.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Every value other than 0 or 1 falls through to the finished-report branch, including
        // negative values.
        when (phase.intValue) {
            0 -> {
                Text(
                    tz(context, "考研 · 保研 · 读博规划"),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    tz(context, "结合院校招生数据，生成冲刺 / 稳妥 / 保底方案"),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 12.sp
                )
                // A small gap separates the subtitle from the type switch.
                Spacer(Modifier.height(4.dp))
                // The switch shows type.value, and its callback writes the chosen value straight
                // into the shared state. Every other reader of type therefore sees the new value
                // on its next recomposition. The guideAnchor modifier tags the switch with the key
                // "gradType".
                GradTypeSwitch(
                    type = type.value,
                    onType = { type.value = it },
                    modifier = Modifier.guideAnchor("gradType")
                )
                Spacer(Modifier.height(2.dp))
                // The bar gets the completion flags and the current step. When the user picks step
                // s, goStep receives s as its last argument along with all the shared state. Any
                // check, save or navigation that comes with a step change happens inside goStep,
                // not here.
                GradStepBar(
                    stepDone = stepDone,
                    current = step.intValue,
                    onPick = { s ->
                        goStep(
                            fields,
                            scope,
                            step,
                            errorText,
                            suggestKey,
                            suggestions,
                            scrollState,
                            saveJob,
                            tokenStore,
                            phase,
                            loadingProfile,
                            draftPrefs,
                            draftId,
                            type,
                            crossMajor,
                            savingDraft,
                            pendingSave,
                            api,
                            draftSaved,
                            drafts,
                            s
                        )
                    }
                )
            }
            // While phase is 1, the title is centred across the full width instead of being left
            // in the default position as in the other phases.
            1 -> {
                Text(
                    tz(context, "正在生成规划…"),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                // The full-width Box with centred content keeps the progress ring horizontally
                // centred under the title.
                Box(
                    Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // The elapsed count is passed to tz as the argument for the {0} placeholder.
                    // progress.intValue goes to the ring as it is, with no range limit applied
                    // here.
                    GradProgressRing(
                        pct = progress.intValue,
                        elapsedLabel = tz(context, "已用 {0} 秒", elapsed.intValue)
                    )
                }
                // A blank or whitespace-only message hides the line completely instead of leaving
                // an empty row. A non-blank message also goes through tz before display, like the
                // fixed labels.
                if (progressMessage.value.isNotBlank()) {
                    Text(
                        tz(context, progressMessage.value),
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
            else -> {
                // The finished branch keeps the same sizes and colours as phase 0 but leaves out
                // the type switch and step bar. After generation the user cannot change the type
                // or step from the header.
                Text(
                    tz(context, "规划报告已生成"),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // This subtitle repeats the phase 0 string and styling exactly, so changing the
                // wording in one place does not change the other.
                Text(
                    tz(context, "结合院校招生数据，生成冲刺 / 稳妥 / 保底方案"),
                    color = Color.White.copy(alpha = 0.85f),
                    fontSize = 12.sp
                )
            }
        }
    }
}
