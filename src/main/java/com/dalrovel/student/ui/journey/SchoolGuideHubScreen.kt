/*
 * 学校百科 · 择校指南入口：列出幼儿园、小学、初中、高中四个学段，点一个学段进入该学段的学校百科。
 */
package com.dalrovel.student.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.ui.layout.tabBarScrollClearance
import com.dalrovel.student.ui.theme.LocalAppearancePalette
import com.dalrovel.student.ui.theme.LuxSurface
import com.dalrovel.student.ui.theme.ZybColors

/**
 * Stage picker page with no state of its own: each card reports its K12Stage through onOpenStage,
 * and the top bar's back button calls onBack, so the caller owns all navigation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SchoolGuideHubScreen(onBack: () -> Unit, onOpenStage: (K12Stage) -> Unit) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    // The palette's page brush fills the whole column, and the top bar below uses a transparent
    // container, so the same background shows behind the bar.
    Column(Modifier.fillMaxSize().background(palette.pageBrush)) {
        TopAppBar(
            title = { Text(L10n.tr(context, "guide_title"), color = ZybColors.textPrimary, fontWeight = FontWeight.Bold) },
            navigationIcon = { TextButton(onClick = onBack) { SchoolGuideHubBackButton(context)(this) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
        // Padding sits outside verticalScroll, so it stays fixed while the cards scroll inside it;
        // tabBarScrollClearance is chained after the scroll modifier.
        Column(
            Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())
                .tabBarScrollClearance(enabled = true)
        ) {
            Text(
                L10n.tz(context, "覆盖幼儿园、小学、初中、高中介绍与择校要点。本地精选百科可离线浏览，联网后同步学校库。"),
                color = ZybColors.textSecondary, fontSize = 13.sp,
            )
            Spacer(Modifier.height(12.dp))
            MatchSectionTitle(L10n.tr(context, "guide_stage_wiki"))
            // Cards follow the declaration order of K12Stage.entries, and each card reads only
            // title and matchHint from its entry, so a new enum entry gets a card here with no
            // other change.
            K12Stage.entries.forEach { stage ->
                Spacer(Modifier.height(10.dp))
                // The onClick lambda captures this iteration's stage, so each card reports its own
                // stage and not the last one in the loop.
                LuxSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = 18.dp, onClick = { onOpenStage(stage) }) {
                    Column {
                        // The stage title is localized first and then passed as the argument to
                        // the "{0}介绍与择校" template; the stage browse screen's top bar builds the
                        // same text.
                        Text(
                            L10n.tz(context, "{0}介绍与择校", L10n.tz(context, stage.title)),
                            color = ZybColors.textPrimary, fontWeight = FontWeight.Bold, fontSize = 16.sp,
                        )
                        Text(L10n.tz(context, stage.matchHint), color = ZybColors.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                    }
                }
            }
        }
    }
}
