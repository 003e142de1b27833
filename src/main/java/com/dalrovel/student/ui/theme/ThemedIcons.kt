/*
 * Maps dark-style drawable ids to their light variants. In dark mode, pick returns the given id
 * unchanged. Otherwise it looks the id up in LIGHT and falls back to the original id when there is
 * no entry. The map is keyed only by the default ids, so passing a light id returns it as is.
 */
package com.dalrovel.student.ui.theme

import com.dalrovel.student.R

/**
 * 浅色/深色资源映射：由 LocalAppearancePalette 的 isDark 驱动 Compose 重组。
 *
 * 注：新增图标须在此注册映射，否则浅色模式会显示深色背景图标。
 */
object ThemedIcons {
    /**
     * Keys are the default drawables and values are their _light variants. With mapOf, a
     * duplicated key keeps only the last pair, so each icon needs exactly one entry.
     */
    private val LIGHT = mapOf(
        R.drawable.ic_ch_kindergarten to R.drawable.ic_ch_kindergarten_light,
        R.drawable.ic_ch_youshengxiao to R.drawable.ic_ch_youshengxiao_light,
        R.drawable.ic_ch_xiaoshengchu to R.drawable.ic_ch_xiaoshengchu_light,
        R.drawable.ic_ch_zhongkao to R.drawable.ic_ch_zhongkao_light,
        R.drawable.ic_ch_gaokao to R.drawable.ic_ch_gaokao_light,
        R.drawable.ic_ch_graduate to R.drawable.ic_ch_graduate_light,
        R.drawable.ic_ch_university to R.drawable.ic_ch_university_light,
        R.drawable.ic_ch_major to R.drawable.ic_ch_major_light,
        R.drawable.ic_ch_discipline to R.drawable.ic_ch_discipline_light,
        R.drawable.ic_ch_school_guide to R.drawable.ic_ch_school_guide_light,
        R.drawable.ic_ch_ai to R.drawable.ic_ch_ai_light,
        R.drawable.ic_profile_reports to R.drawable.ic_profile_reports_light,
        R.drawable.ic_profile_member to R.drawable.ic_profile_member_light,
        R.drawable.ic_profile_invoice to R.drawable.ic_profile_invoice_light,
        R.drawable.ic_profile_org to R.drawable.ic_profile_org_light,
        R.drawable.ic_profile_articles to R.drawable.ic_profile_articles_light,
        R.drawable.ic_profile_interest to R.drawable.ic_profile_interest_light,
        R.drawable.ic_profile_talent to R.drawable.ic_profile_talent_light,
        R.drawable.ic_profile_knowledge to R.drawable.ic_profile_knowledge_light,
        R.drawable.ic_profile_video to R.drawable.ic_profile_video_light,
        R.drawable.ic_profile_settings to R.drawable.ic_profile_settings_light,
        R.drawable.ic_profile_guide to R.drawable.ic_profile_guide_light,
        R.drawable.ic_profile_stage to R.drawable.ic_profile_stage_light,
    )

    /**
     * The elvis belongs to the else branch. For example, pick(ic_ch_ai, false) gives
     * ic_ch_ai_light and pick(ic_ch_ai, true) gives ic_ch_ai. An unregistered id gives itself back
     * in both modes.
     */
    fun pick(res: Int, dark: Boolean): Int =
        if (dark) res else LIGHT[res] ?: res
}
