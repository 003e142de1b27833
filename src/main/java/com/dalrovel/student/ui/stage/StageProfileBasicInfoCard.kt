/*
 * Renders an editable profile form as a Compose column in which every field reads from and writes
 * to a MutableState passed in through the constructor, so the caller owns the values and sees each
 * keystroke or chip tap straight away. A display-name field comes first, then a wrapping row of
 * stage chips that set a single stage key, then province, city and school-name fields. The save
 * button launches a coroutine on the given scope that passes those same states, the API client,
 * the uid, the tip and the summary state to saveStageProfile. The refresh button passes the same
 * set to load.
 */
package com.dalrovel.student.ui.stage

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.ZybColors

// Content of the stage profile card: basic info fields, stage chips and save/refresh actions.
private class StageProfileBasicInfoCard(
    private val context: Context,
    private val fieldColors: TextFieldColors,
    private val displayNameDelegate: MutableState<String>,
    private val palette: AppearancePalette,
    private val stageDelegate: MutableState<String>,
    private val provinceDelegate: MutableState<String>,
    private val cityDelegate: MutableState<String>,
    private val schoolNameDelegate: MutableState<String>,
    private val scope: CoroutineScope,
    private val api: ApiClient,
    private val uid: String,
    private val tipDelegate: MutableState<String>,
    private val summaryDelegate: MutableState<JSONObject?>,
) {
    /**
     * FlowRow needs the ExperimentalLayoutApi opt-in. Because invoke is an operator, an instance
     * can be called like a composable function, as card(boxScope), from inside a composition.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // Sections stack top to bottom with 10dp gaps and are aligned to the start edge; order
        // here is the on-screen order.
        Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The heading text is looked up through L10n.tz with the stored context, like
                // every chip label below.
                Text(L10n.tz(context, "基本信息"), color = ZybColors.deepBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // Controlled field: the shown text always comes from displayNameDelegate and
                // onValueChange writes each edit back. Without that write the state would never
                // change, so typed text would not appear.
                OutlinedTextField(
                    value = displayNameDelegate.value,
                    onValueChange = { displayNameDelegate.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { DisplayNameLabel(context) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    colors = fieldColors
                )
                // Chips wrap onto new lines when the width runs out, with 8dp spacing both across
                // and between lines.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each pair is a stored key and a label. Only the key is compared with and
                    // written to stageDelegate, and the label is only displayed. Example: if
                    // stageDelegate holds "junior", just the third chip is active. If it holds a
                    // string that matches no key, such as an empty one, no chip is highlighted.
                    listOf(
                        "primary" to "小学",
                        "xiaoshengchu" to "小升初",
                        "junior" to "初中",
                        "zhongkao" to "中考",
                        "senior" to "高中",
                        "gaokao" to "高考"
                    ).forEach { (value, label) ->
                        val active = stageDelegate.value == value
                        // Modifier order matters here. clip comes first so both backgrounds get
                        // the pill corners, and clickable comes before padding so the padded area
                        // also counts as a tap. A tap sets the key, and recomposition then
                        // restyles every chip.
                        Text(
                            L10n.tz(context, label),
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .then(
                                    if (active) {
                                        // The active chip gets a left-to-right gradient fill,
                                        // white bold text and no border.
                                        Modifier.background(Brush.horizontalGradient(listOf(ZybColors.primary, ZybColors.secondary)))
                                    } else {
                                        // Inactive chips use the palette's alternate card colour
                                        // with a 1dp outline that has the same 50% corner shape as
                                        // the clip.
                                        Modifier
                                            .background(palette.cardAlt)
                                            .border(1.dp, ZybColors.border, RoundedCornerShape(50))
                                    }
                                )
                                .clickable { stageDelegate.value = value }
                                .padding(horizontal = 12.dp, vertical = 7.dp),
                            color = if (active) Color.White else ZybColors.textSecondary,
                            fontSize = 12.sp,
                            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                }
                // Same controlled pattern for the province, which is bound to provinceDelegate.
                OutlinedTextField(
                    value = provinceDelegate.value,
                    onValueChange = { provinceDelegate.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { ProvinceLabel(context) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    colors = fieldColors
                )
                // City text is bound to cityDelegate in the same way.
                OutlinedTextField(
                    value = cityDelegate.value,
                    onValueChange = { cityDelegate.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { CityLabel(context) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    colors = fieldColors
                )
                // School name is bound to schoolNameDelegate; all four text fields share the
                // single-line mode, the 14dp shape and fieldColors.
                OutlinedTextField(
                    value = schoolNameDelegate.value,
                    onValueChange = { schoolNameDelegate.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { SchoolNameLabel(context) },
                    singleLine = true,
                    shape = RoundedCornerShape(14.dp),
                    colors = fieldColors
                )
                // Both buttons take weight 1f, so they split the row width equally after the 10dp
                // gap and share a 46dp height.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    GlassPrimaryButton(
                        tr(context, "stage_profile_save"),
                        {
                            // The save runs inside a coroutine on scope, so the click handler
                            // returns at once, while the state values are read within
                            // saveStageProfile.
                            scope.launch {
                                // The call gets the state holders themselves rather than their
                                // current strings, plus tipDelegate and summaryDelegate, so it has
                                // the same holders the form reads and writes.
                                saveStageProfile(
                                    api,
                                    uid,
                                    displayNameDelegate,
                                    stageDelegate,
                                    provinceDelegate,
                                    cityDelegate,
                                    schoolNameDelegate,
                                    context,
                                    scope,
                                    tipDelegate,
                                    summaryDelegate
                                )
                            }
                        },
                        Modifier.weight(1f),
                        height = 46.dp
                    )
                    GlassGhostButton(
                        tr(context, "common_refresh"),
                        {
                            // The refresh is called directly from the click, not wrapped in a
                            // launch here; it receives scope along with the api, uid and every
                            // state holder.
                            load(
                                uid,
                                context,
                                scope,
                                tipDelegate,
                                api,
                                summaryDelegate,
                                stageDelegate,
                                displayNameDelegate,
                                provinceDelegate,
                                cityDelegate,
                                schoolNameDelegate
                            )
                        },
                        Modifier.weight(1f),
                        height = 46.dp
                    )
                }
            }
    }
}
