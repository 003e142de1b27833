/*
 * Holds the fixed home-screen configuration for each school stage as three lookup tables: channel
 * entries keyed by short id, grade tabs per stage, and module layouts keyed by either a stage or a
 * "stage/grade" string. Channels and grades are built with linkedMapOf, so iterating them follows
 * the order written here. Each layout names its channels by id strings, and every such id used in
 * the layouts appears as a key of channels. The layouts table is private, so callers reach it only
 * through layoutFor. layoutFor picks the most specific layout that exists and falls back to the
 * "unknown" entry.
 */
package com.dalrovel.student.ui.home

/**
 * 按学段组织首页模块布局
 * 学段：幼儿园 / 小学 / 初中 / 高中 / 大学
 */
object StageLayoutConfig {

    /** 渠道 id → 展示名 + 图标 drawable 名 + 跳转目标 */
    val channels: Map<String, StageChannel> = linkedMapOf(
        "yoy"       to StageChannel("yoy", "幼儿园择园", "ch_kindergarten", HomeNavTarget.Youeryuan, false),
        "ysx"       to StageChannel("ysx", "幼升小", "ch_youshengxiao", HomeNavTarget.Youshengxiao, false),
        "xsc"       to StageChannel("xsc", "小升初", "ch_xiaoshengchu", HomeNavTarget.Xiaoshengchu, false),
        "zhongkao"  to StageChannel("zhongkao", "中考·初升高", "ch_zhongkao", HomeNavTarget.Zhongkao, false),
        "recommend" to StageChannel("recommend", "高考志愿", "ch_gaokao", HomeNavTarget.Recommend, false),
        "graduate"  to StageChannel("graduate", "考研读博", "ch_graduate", HomeNavTarget.Graduate, true),
        "univ"      to StageChannel("univ", "查学校", "ch_university_v2", HomeNavTarget.University, false),
        "majors"    to StageChannel("majors", "查专业", "ch_major", HomeNavTarget.Majors, false),
        "disc"      to StageChannel("disc", "全学科分类", "ch_discipline", HomeNavTarget.Discipline, false),
        "guide"     to StageChannel("guide", "学校百科", "ch_school_guide", HomeNavTarget.SchoolGuide, false),
        "ai"        to StageChannel("ai", "问小愿", "ch_ai", HomeNavTarget.Ai, false),
        "interest"  to StageChannel("interest", "兴趣测评", "icon_interest", HomeNavTarget.InterestGrow, false),
        "talent"    to StageChannel("talent", "特长生", "icon_talent", HomeNavTarget.TalentHub, false),
        "reports"   to StageChannel("reports", "我的报告", "icon_reports", HomeNavTarget.MyReports, true),
        "know"      to StageChannel("know", "知识库", "icon_knowledge", HomeNavTarget.Knowledge, true),
        "video"     to StageChannel("video", "操作视频", "icon_video", HomeNavTarget.HelpVideos, false),
    )

    /** 按学段配置年级 Tab */
    val grades: Map<String, List<Pair<String, String>>> = linkedMapOf(
        "kg" to listOf("k1" to "小班", "k2" to "中班", "k3" to "大班"),
        "primary" to listOf(
            "p1" to "一年级", "p2" to "二年级", "p3" to "三年级",
            "p4" to "四年级", "p5" to "五年级", "p6" to "六年级",
        ),
        "junior" to listOf("j1" to "初一", "j2" to "初二", "j3" to "初三", "j4" to "初四"),
        "senior" to listOf("s1" to "高一", "s2" to "高二", "s3" to "高三", "s4" to "复读"),
        "univ" to listOf("u1" to "大一", "u2" to "大二", "u3" to "大三", "u4" to "大四", "u5" to "研究生"),
    )

    // 按 "stage" 或 "stage/grade" 提供模块清单
    private val layouts: Map<String, StageLayout> = mapOf(
        "unknown" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("recommend", "reports", "univ", "majors",
                "interest", "talent", "video", "know"),
            listOf("ysx", "xsc", "zhongkao", "recommend"),
            listOf("recommend"),
        ),
        "kg" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "interest", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("yoy", "ysx", "univ", "majors",
                "interest", "talent", "video", "know"),
            listOf("yoy", "ysx"),
            listOf("yoy"),
        ),
        "kg/k3" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "interest", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("ysx", "yoy", "interest", "majors", "talent", "know", "video", "reports"),
            listOf("yoy", "ysx"),
            listOf("ysx"),
        ),
        "primary" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "interest", "journey",
                "bannerB", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("ysx", "xsc", "univ", "majors",
                "interest", "talent", "video", "know"),
            listOf("ysx", "xsc", "zhongkao"),
            listOf("interest"),
        ),
        "primary/p1" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "interest", "journey",
                "bannerB", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("interest", "talent", "majors", "ysx", "know", "video", "univ", "reports"),
            listOf("ysx", "xsc", "zhongkao"),
            listOf("interest"),
        ),
        "primary/p5" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "interest", "journey",
                "bannerB", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("xsc", "interest", "talent", "majors", "know", "video", "reports"),
            listOf("ysx", "xsc", "zhongkao"),
            listOf("xsc"),
        ),
        "primary/p6" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "interest", "journey",
                "bannerB", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("xsc", "interest", "talent", "majors", "know", "video", "reports"),
            listOf("ysx", "xsc", "zhongkao"),
            listOf("xsc"),
        ),
        "junior" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "stats", "tools", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("zhongkao", "recommend", "reports", "univ",
                "majors", "interest", "video", "know"),
            listOf("xsc", "zhongkao", "recommend"),
            listOf("zhongkao"),
        ),
        "junior/j1" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "stats", "tools", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("interest", "talent", "zhongkao", "majors", "univ", "know", "video", "reports"),
            listOf("xsc", "zhongkao", "recommend"),
            listOf("interest"),
        ),
        "senior" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "stats", "tools", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("recommend", "reports", "univ", "majors",
                "interest", "talent", "graduate", "video"),
            listOf("zhongkao", "recommend", "graduate"),
            listOf("recommend"),
        ),
        "senior/s1" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "stats", "tools", "tips", "promoTop", "helpVideo", "newsRow"),
            listOf("interest", "majors", "univ", "talent", "recommend", "reports", "video", "know"),
            listOf("zhongkao", "recommend", "graduate"),
            listOf("interest"),
        ),
        "univ" to StageLayout(
            "学校",
            listOf("header", "noticeTicker", "quickGrid", "bannerA", "journey",
                "bannerB", "stats", "tools", "tips", "promoMid", "helpVideo", "newsRow"),
            listOf("graduate", "recommend", "reports", "univ",
                "majors", "interest", "know", "video"),
            listOf("recommend", "graduate"),
            listOf("graduate"),
        ),
    )

    /**
     * Resolves the layout in three steps: it tries the built key, then the bare stage, then
     * "unknown". For example, ("kg", "k3") hits "kg/k3" directly. ("primary", "p3") builds
     * "primary/p3", which has no entry, so it falls back to "primary". ("college", "x") misses
     * both lookups and returns the "unknown" layout. getValue does not throw here, because layouts
     * is a read-only map that contains "unknown". Stage keys match the keys of grades plus
     * "unknown"; the "univ" stage key is unrelated to the "univ" channel id.
     */
    fun layoutFor(stage: String, grade: String?): StageLayout {
        // A null, empty or whitespace-only grade makes the key the stage alone, so no key ends in
        // a bare slash. A non-blank grade is used untrimmed. For example, " p1" builds "primary/
        // p1", which misses, so the lookup falls back to the "primary" layout rather than
        // "primary/p1".
        val key = if (!grade.isNullOrBlank()) "$stage/$grade" else stage
        // 先精确匹配，再按学段兜底，再回落 unknown
        return layouts[key] ?: layouts[stage] ?: layouts.getValue("unknown")
    }
}
