/*
 * Draws the scrollable profile screen from top to bottom. It shows a hero header with a title, the
 * current tip and a completeness bar, then the summary editor, an optional stage guide, the talent
 * editor, optional profile info and next actions, two navigation buttons and a disclaimer. The
 * caller owns every MutableState, and this function passes the same instances to the sections
 * below it. The header therefore shows whatever tipState holds at each recomposition. Each
 * optional surface depends on a field of summaryState's current JSON object and is left out when
 * that field is missing.
 */
package com.dalrovel.student.ui.stage

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.GlassGhostButton
import com.dalrovel.student.ui.theme.GlassPrimaryButton
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * completeness is read as a percentage. It is clamped before it is drawn, so values outside 0 to
 * 100 still give a valid bar. pad is the inset supplied by the caller.
 */
@Composable
internal fun StageProfileContent(
    pad: PaddingValues,
    context: Context,
    onInterestGrow: () -> Unit,
    onBack: () -> Unit,
    completeness: Int,
    tipState: MutableState<String>,
    fieldColors: TextFieldColors,
    displayNameState: MutableState<String>,
    palette: AppearancePalette,
    stageState: MutableState<String>,
    provinceState: MutableState<String>,
    cityState: MutableState<String>,
    schoolNameState: MutableState<String>,
    scope: CoroutineScope,
    api: ApiClient,
    uid: String,
    summaryState: MutableState<JSONObject>,
    talentCategoryState: MutableState<String>,
    talentNameState: MutableState<String>
) {
    // pad is applied before verticalScroll, so the viewport itself stays inside the caller's
    // insets. imePadding, the 16/8 padding and the tab bar clearance come after the scroll. They
    // apply to the scrolled content, which makes the scrollable length longer instead of shrinking
    // the viewport.
    Column(
        Modifier
            .fillMaxSize()
            .padding(pad)
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .tabBarScrollClearance(hasBottomBar = true),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The shadow, clip and border share one shape so their outlines line up. Changing the
        // shape in only one of those calls would leave the shadow or border out of step with the
        // clipped background.
        val heroShape = RoundedCornerShape(22.dp)
        Box(
            Modifier
                .fillMaxWidth()
                .shadow(18.dp, heroShape, ambientColor = ZybColors.DeepBlue.copy(alpha = 0.28f))
                .clip(heroShape)
                .background(ZybColors.heroBrush)
                .border(
                    1.2.dp,
                    Brush.linearGradient(
                        listOf(
                            Color.White.copy(alpha = 0.5f),
                            ZybColors.Gold.copy(alpha = 0.4f),
                            Color.White.copy(alpha = 0.2f)
                        )
                    ),
                    heroShape
                )
                .padding(18.dp)
        ) {
            // This translucent circle is purely decorative. It is declared before the Column, so
            // the text and icon paint over it. It sits inside the 18dp padding, so it is inset
            // from the corner.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .size(110.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.12f))
            )
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = 0.2f)), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.Person, contentDescription = null, tint = Color.White)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(
                            L10n.tz(context, "我的特长档案"),
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Black
                        )
                        // This text rereads tipState.value on recomposition, so any new value
                        // assigned to tipState appears here.
                        Text(
                            tipState.value,
                            color = Color.White.copy(alpha = 0.9f),
                            modifier = Modifier.padding(top = 2.dp),
                            fontSize = 13.sp
                        )
                    }
                }
                Spacer(Modifier.height(14.dp))
                // An integer divided by 100f gives a fraction. For example, 75 becomes 0.75, 130
                // is clamped to 1.0 and -5 to 0.0. The lambda is rebuilt only when completeness
                // changes, and it is passed to the lambda form of progress.
                val p = remember(completeness) { { (completeness / 100f).coerceIn(0f, 1f) } }
                LinearProgressIndicator(
                    progress = p,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(999.dp)),
                    color = ZybColors.Gold,
                    trackColor = Color.White.copy(alpha = 0.22f)
                )
            }
        }
        LuxSurface(Modifier, 20.dp, true, true, contentPadding = 16.dp) {
            // The summary section gets the identity and address states, scope, api and uid, plus
            // the same tipState and summaryState objects the header and later surfaces read.
            StageProfileSummarySection(
                context = context,
                fieldColors = fieldColors,
                displayNameState = displayNameState,
                palette = palette,
                stageState = stageState,
                provinceState = provinceState,
                cityState = cityState,
                schoolNameState = schoolNameState,
                scope = scope,
                api = api,
                uid = uid,
                tipState = tipState,
                summaryState = summaryState
            )
        }
        // optJSONObject returns null when the key is absent or is not an object. In that case the
        // whole guide surface is skipped rather than drawn empty.
        val stageGuide = summaryState.value.optJSONObject("stageGuide")
        if (stageGuide != null) {
            LuxSurface(Modifier, 18.dp, true, true, contentPadding = 14.dp) {
                StageGuideSection(stageGuide, context)
            }
        }
        LuxSurface(Modifier, 20.dp, true, true, contentPadding = 16.dp) {
            // The talent surface is always shown. It shares stageState and the identity and
            // address states with the summary section, so both work on the same values.
            StageTalentSection(
                context = context,
                fieldColors = fieldColors,
                uid = uid,
                scope = scope,
                api = api,
                palette = palette,
                talentCategoryState = talentCategoryState,
                summaryState = summaryState,
                stageState = stageState,
                talentNameState = talentNameState,
                tipState = tipState,
                displayNameState = displayNameState,
                provinceState = provinceState,
                cityState = cityState,
                schoolNameState = schoolNameState
            )
        }
        // The profile info surface follows the same rule as the guide: it appears only when
        // summaryState holds a "profile" object.
        val profile = summaryState.value.optJSONObject("profile")
        if (profile != null) {
            LuxSurface(Modifier, 18.dp, true, true, contentPadding = 14.dp) {
                StageProfileInfoSection(context, profile)
            }
        }
        val nextActions = summaryState.value.optJSONArray("nextActions")
        // The length check also hides the surface when "nextActions" exists but is an empty array.
        if (nextActions != null && nextActions.length() > 0) {
            LuxSurface(Modifier, 18.dp, true, true, contentPadding = 14.dp) {
                NextActionsSection(context, nextActions)
            }
        }
        // The button only calls onInterestGrow; what happens next is up to the caller.
        GlassPrimaryButton(
            L10n.tz(context, "去做兴趣测评（可自动同步特长）"),
            onInterestGrow,
            Modifier.fillMaxWidth(),
            height = 48.dp
        )
        // Unlike the other labels, which pass source text to L10n.tz, this label is looked up by
        // the key "back" through tr.
        GlassGhostButton(
            tr(context, "back"),
            onBack,
            Modifier.fillMaxWidth(),
            height = 44.dp
        )
        Text(
            summaryState.value.optString("disclaimer").ifBlank {
                L10n.tz(context, "档案与特长仅供规划参考，不承诺录取。")
            },
            color = ZybColors.TextMuted,
            fontSize = 11.sp
        )
        // The 14dp spacedBy gap also applies before this spacer, so the bottom of the content gets
        // 38dp of room below the disclaimer.
        Spacer(Modifier.height(24.dp))
    }
}
