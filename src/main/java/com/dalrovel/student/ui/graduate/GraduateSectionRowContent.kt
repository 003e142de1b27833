/*
 * Renders one finished graduate section as its content text followed by an action row driven by
 * shared Compose state. busySection holds the key of the section whose operation is running; while
 * it equals this section's key, a progress spinner takes the place of the capsules. Tapping
 * rewrite shows the "regen" upsell when regenRemaining is zero or below. Otherwise it clears
 * regenInstruction and sets regenTarget to this section. Reverting first marks the section busy,
 * then launches revertSection in scope with the task id, section list, counter, error and busy
 * states.
 */
package com.dalrovel.student.ui.graduate

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of a finished graduate section: its text, followed by a row with the
 * "✦ AI 重写" capsule, a "还原上一版" capsule for sections that can be reverted,
 * and, for the first section (`index == 0`), the remaining AI rewrite count.
 */
internal class GraduateSectionRowContent(
    private val section: GradSection,
    private val palette: AppearancePalette,
    private val index: Int,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val busySection: MutableState<String?>,
    private val context: Context,
    private val regenRemaining: MutableIntState,
    private val upsell: MutableState<Pair<String, String?>?>,
    private val regenInstruction: MutableState<String>,
    private val regenTarget: MutableState<GradSection?>,
    private val taskId: MutableState<String>,
    private val sections: SnapshotStateList<GradSection>,
    private val errorText: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Text(
            section.content,
            color = palette.textPrimary,
            fontSize = 14.sp,
            lineHeight = 21.sp,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the row whose key matches shows the spinner; the other rows keep their
            // capsules, but their third argument, busySection.value == null, is then false.
            if (busySection.value == section.key) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = ZybColors.primary,
                    strokeWidth = 2.dp,
                )
            } else {
                // Only the row at index 0 gets the "gradRewrite" guide anchor; every other row
                // passes the plain Modifier.
                val rewriteModifier = if (index == 0) Modifier.guideAnchor("gradRewrite") else Modifier
                GradCapsule(
                    "✦ " + tz(context, "AI 重写"),
                    true,
                    busySection.value == null,
                    rewriteModifier,
                ) {
                    // Out of rewrites: show the upsell instead of opening the rewrite prompt
                    if (regenRemaining.intValue <= 0) {
                        upsell.value = "regen" to null
                    } else {
                        // Clears any instruction left over from an earlier rewrite before this
                        // section becomes the target.
                        regenInstruction.value = ""
                        regenTarget.value = section
                    }
                }
                if (section.canRevert) {
                    GradCapsule(
                        tz(context, "还原上一版"),
                        false,
                        busySection.value == null,
                    ) {
                        // This is set before the coroutine is launched, so on the next
                        // recomposition this row shows the spinner and every row's capsule flag
                        // turns false.
                        busySection.value = section.key
                        scope.launch {
                            // busySection is handed to revertSection, so any clearing of the busy
                            // marker happens inside that call and not here.
                            revertSection(api, section, taskId, sections, regenRemaining, errorText, busySection)
                        }
                    }
                }
            }
            // The weighted spacer takes the free width, which pushes the remaining-count text on
            // the first row to the row's end.
            Spacer(Modifier.weight(1f))
            // The count comes from the one regenRemaining state given to this row, and it is shown
            // only on the first row.
            if (index == 0) {
                Text(
                    tz(context, "剩余 {0} 次 AI 重写", regenRemaining.intValue),
                    color = palette.textMuted,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
