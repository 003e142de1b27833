/*
 * Builds four maps from a simplified-Chinese source string to its Traditional Chinese, English,
 * Japanese and Korean text, filled from each screen's row table when the object is first accessed.
 * lookup picks one map by UI locale. Simplified Chinese returns the source unchanged; other
 * locales return null when no entry exists.
 */
package com.dalrovel.student.prefs

import java.util.HashMap

/**
 * 简体 [出处] → 繁體／英／日／韓 [译文] 查表。
 *
 * 各屏登记表经 [register] 汇入统一表。
 */
object L10nZh {

    /**
     * Keyed by the source string. A later row with the same source overwrites the earlier value.
     */
    private val zhTw = HashMap<String, String>()
    private val en = HashMap<String, String>()
    private val ja = HashMap<String, String>()
    private val ko = HashMap<String, String>()

    /**
     * Order matters: when source strings collide, the table registered last wins, so a row in
     * ProfileCardZhRows overrides the same source in HomeZhRows.
     */
    init {
        register(HomeZhRows.rows)
        register(RecommendZhRows.rows)
        register(ReportZhRows.rows)
        register(UniversityZhRows.rows)
        register(JourneyZhRows.rows)
        register(SchoolGuideZhRows.rows)
        register(InterestZhRows.rows)
        register(StageZhRows.rows)
        register(ApiZhRows.rows)
        register(GraduateZhRows.rows)
        register(GaokaoHistoryZhRows.rows)
        register(GuideZhRows.getRows())
        register(MemberZhRows.rows)
        register(DisciplineZhRows.rows)
        register(GuideArticleZhRows.rows)
        register(HelpVideoZhRows.rows)
        register(AiQuickTopicsZhRows.rows)
        register(StageAgeSetupZhRows.rows)
        register(CatalogZhRows.rows)
        register(NotifyZhRows.rows)
        register(OrderZhRows.rows)
        register(ResumeZhRows.rows)
        register(TalentAnalysisZhRows.rows)
        register(MemberUpsellZhRows.rows)
        register(HomeTipDetailZhRows.rows)
        register(LoginZhRows.rows)
        register(StageLayoutZhRows.rows)
        register(PolicyStudyZhRows.rows)
        register(ToolkitZhRows.rows)
        register(HomeNoticeZhRows.rows)
        register(DailyCheckinZhRows.rows)
        register(PersonalZhRows.rows)
        register(ProfileCardZhRows.rows)
    }

    /** 登记行：`[出处, 繁, 英, 日, 韩]`，空串不登记。 */
    fun register(rows: List<Array<String>>) {
        for (r in rows) {
            if (r.isEmpty() || r[0].isEmpty()) continue
            // Each column is stored only if it exists and is non-empty. A row [src, tw] fills only
            // zhTw, and a blank column keeps any earlier value for that key.
            r.getOrNull(1)?.takeIf { it.isNotEmpty() }?.let { zhTw[r[0]] = it }
            r.getOrNull(2)?.takeIf { it.isNotEmpty() }?.let { en[r[0]] = it }
            r.getOrNull(3)?.takeIf { it.isNotEmpty() }?.let { ja[r[0]] = it }
            r.getOrNull(4)?.takeIf { it.isNotEmpty() }?.let { ko[r[0]] = it }
        }
    }

    /**
     * A null result means no translation is registered for that locale, so callers must supply
     * their own fallback.
     */
    fun lookup(locale: AppAppearancePrefs.UiLocale, src: String): String? =
        when (locale) {
            AppAppearancePrefs.UiLocale.ZH_CN -> src
            AppAppearancePrefs.UiLocale.ZH_TW -> zhTw[src]
            AppAppearancePrefs.UiLocale.EN -> en[src]
            AppAppearancePrefs.UiLocale.JA -> ja[src]
            AppAppearancePrefs.UiLocale.KO -> ko[src]
        }
}
