/*
 * Renders the volunteer tab as one scrolling list: a stage header followed by groups of tappable
 * entries, each entry carrying a VolunteerAction that is handed back through onAction. The screen
 * reads the UI locale and the student's stage from stored prefs. buildSections then chooses which
 * fixed groups to show and in what order for that stage. All visible text is written in Chinese in
 * the code and translated at draw time through L10n.tz with the current locale. Raising refreshKey
 * is what makes the screen re-read both prefs; the section list is rebuilt only when the loaded
 * stage value changes.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.LuxSurface
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dalrovel.student.prefs.AppAppearancePrefs
import com.dalrovel.student.prefs.L10n
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.guide.guideAnchor
import com.dalrovel.student.ui.layout.TabChrome
import com.dalrovel.student.ui.theme.AppearancePalette
import com.dalrovel.student.ui.theme.LocalAppearancePalette

/** 「志愿」Tab — 按学段排序的功能聚合。 */
@Composable
fun VolunteerHubScreen(
    refreshKey: Int = 0,
    onAction: (VolunteerAction) -> Unit,
    onBack: () -> Unit = {},
) {
    val context = LocalContext.current
    val palette = LocalAppearancePalette.current
    // Keyed on refreshKey, so a locale change in prefs shows up only after the caller bumps
    // refreshKey; otherwise the cached value survives recompositions.
    val locale = remember(refreshKey) { AppAppearancePrefs.locale(context) }
    // Local shorthand that binds the remembered locale, so callers below pass only the Chinese
    // source text and optional format arguments.
    fun tz(zh: String, vararg fmtArgs: Any) = L10n.tz(locale, zh, *fmtArgs)
    val profile = remember(refreshKey) { StudentStageStore.load(context) }
    // Keyed on the stage string rather than the whole profile, so reloading a profile whose stage
    // is unchanged keeps the same list instance.
    val orderedSections = remember(profile.stage) { buildSections(profile.stage) }
    // Not remembered, so it is recomputed on each recomposition; any stage code outside these six,
    // including an empty one, gets the "unset" label.
    val stageLabel = when (profile.stage) {
        "kg" -> tz("幼儿园")
        "primary" -> tz("小学")
        "univ" -> tz("大学")
        "junior" -> tz("初中")
        "senior" -> tz("高中")
        "xiaoshengchu" -> tz("小升初")
        else -> tz("未设置学段")
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.surface)
            .guideAnchor("tabVolunteer"),
        contentPadding = PaddingValues(
            start = 16.dp,
            end = 16.dp,
            bottom = TabChrome.scrollClearance,
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The header is an unkeyed first item, so it stays at index 0 regardless of how the
        // sections below are reordered.
        item { VolunteerHubStageHeader(locale, stageLabel, onBack) }
        // Section titles act as item keys and must be distinct within one list, since Compose
        // rejects duplicate keys; each list from buildSections holds a section at most once, so
        // this holds.
        items(orderedSections, key = { it.title }) { section ->
            VolunteerSectionItem(section, palette, locale, onAction)
        }
    }
}

/** One stage group: its title, hint and one tappable row per entry. */
@Composable
private fun VolunteerSectionItem(
    section: VolunteerSection,
    palette: AppearancePalette,
    locale: AppAppearancePrefs.UiLocale,
    onAction: (VolunteerAction) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The stored title is the Chinese source string and doubles as the item key, so changing
        // its wording also changes the key.
        Text(L10n.tz(locale, section.title), color = palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(L10n.tz(locale, section.subtitle), color = palette.textSecondary, fontSize = 12.sp)
        section.actions.forEach { entry ->
            LuxSurface(modifier = Modifier.fillMaxWidth(), cornerRadius = 16.dp, onClick = VolunteerEntryClick(onAction, entry)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A 40dp rounded tile tinted with the entry accent at 14% alpha, with the icon
                    // drawn in the full accent colour on top.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(entry.accent.copy(alpha = 0.14f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // No content description is set, so the icon adds nothing for screen
                        // readers beyond the two text lines beside it.
                        Icon(entry.icon, contentDescription = null, tint = entry.accent)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(L10n.tz(locale, entry.title), color = palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text(L10n.tz(locale, entry.subtitle), color = palette.textMuted, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Builds all six groups on every call, then picks an order by stage; unused groups are simply left
 * out of the returned list.
 */
private fun buildSections(
    stage: String,
): List<VolunteerSection> {
    // Shared by the kg, primary, junior, xiaoshengchu and unset stages and skipped for univ and
    // senior.
    val kgAndMisc = VolunteerSection(
        title = "学前 · 义务教育",
        subtitle = "择园 / 学区 / 小升初路径，输出学校对比与入学建议",
        actions = listOf(
            VolunteerEntry("幼儿园择园", "资质、距离、收费与学位预警", Icons.Default.School, Color(0xFF14B8A6), VolunteerAction.Youeryuan),
            VolunteerEntry("幼升小", "对口小学与入学优先级测算", Icons.Default.Explore, Color(0xFF0EA5E9), VolunteerAction.Youshengxiao),
            VolunteerEntry("小升初", "公办对口 / 民办摇号 / 特长路径", Icons.Default.Timeline, Color(0xFF6366F1), VolunteerAction.Xiaoshengchu),
        ),
    )
    val zhongkao = VolunteerSection(
        title = "中考 · 高中志愿",
        subtitle = "冲稳保梯度、特色班型与风险提示",
        actions = listOf(
            VolunteerEntry("中考·初升高", "分数位次换算与高中志愿梯度", Icons.Default.EditNote, Color(0xFFF59E0B), VolunteerAction.Zhongkao),
        ),
    )
    // One of the two groups with two entries, and one of the two groups present in every ordering.
    val gaokao = VolunteerSection(
        title = "高考志愿",
        subtitle = "模拟填报、智能方案与报考分析（同一入口）",
        actions = listOf(
            VolunteerEntry("高考志愿填报", "冲稳保方案 · 模拟填报 · 报考分析", Icons.Default.EditNote, Color(0xFFEF4444), VolunteerAction.Recommend),
            VolunteerEntry("我的报告", "学校数据 + AI 解读，支持多专业切换", Icons.Default.Description, Color(0xFF10B981), VolunteerAction.Reports),
        ),
    )
    val graduate = VolunteerSection(
        title = "考研 · 考博",
        subtitle = "院校难度、调剂备选与备考规划报告",
        actions = listOf(
            VolunteerEntry("考研读博", "择校难度评级与三档清单", Icons.Default.School, Color(0xFF7C3AED), VolunteerAction.Graduate),
        ),
    )
    // Present in every ordering, at position three or four depending on stage.
    val policyToolkit = VolunteerSection(
        title = "政策 · 攻略 · 工具",
        subtitle = "报考政策、志愿攻略、升学工具箱与学科提分",
        actions = listOf(
            VolunteerEntry("报考政策", "各省官方政策与解读", Icons.Default.Policy, Color(0xFF2563EB), VolunteerAction.PolicyLib),
            VolunteerEntry("志愿攻略", "填报方法与避坑要点", Icons.Default.MenuBook, Color(0xFF0EA5E9), VolunteerAction.GuideArticle),
            VolunteerEntry("升学工具箱", "位次换算、历史数据等实用工具", Icons.Default.Build, Color(0xFFF59E0B), VolunteerAction.Toolkit),
            VolunteerEntry("学科提分", "学段学科提升路径", Icons.Default.TrendingUp, Color(0xFF8B5CF6), VolunteerAction.StudyBoost),
        ),
    )
    val discipline = VolunteerSection(
        title = "专业与学科",
        subtitle = "查专业门类、学科评估与开设院校",
        actions = listOf(
            VolunteerEntry("全学科分类", "本科专业目录与学科树", Icons.Default.Category, Color(0xFF64748B), VolunteerAction.Discipline),
        ),
    )

    // Each branch ends with discipline and includes gaokao and policyToolkit. For example,
    // "senior" gives five groups starting with gaokao then zhongkao, while "univ" gives four and
    // drops kgAndMisc and zhongkao. "kg" and "primary" also give four, omitting zhongkao and
    // graduate. Any other stage, unset included, shows all six with gaokao first.
    return when (stage) {
        "univ" -> listOf(graduate, gaokao, policyToolkit, discipline)
        "senior" -> listOf(gaokao, zhongkao, graduate, policyToolkit, discipline)
        "junior", "xiaoshengchu" -> listOf(kgAndMisc, zhongkao, gaokao, policyToolkit, discipline)
        "kg", "primary" -> listOf(kgAndMisc, policyToolkit, gaokao, discipline)
        else -> listOf(gaokao, kgAndMisc, zhongkao, graduate, policyToolkit, discipline)
    }
}
