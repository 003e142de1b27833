package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dalrovel.student.prefs.AppAppearancePrefs

/** Hero header item of the "all disciplines" stage. */
internal fun DisciplineHeroItem(
    heroArt: Int,
    eyebrow: String,
    note: String,
    stageChip: String,
    onStageSetup: () -> Unit,
    locale: AppAppearancePrefs.UiLocale,
    system: DSystem,
): @Composable LazyItemScope.() -> Unit = {
    DiscStageHero(heroArt = heroArt, eyebrow = eyebrow, stageLabel = tz(locale, "全学科分类"),
                    note = note, stageChip = stageChip, onStageSetup = onStageSetup,
                    heroDescription = "${tz(locale, "全学科分类")}，${tz(locale, system.name)}。$note",
                    localized = { tz(locale, it) })
}
