/*
 * Turns one HomeProfileSnapshot into a HomeLayoutPlan for the student home page. The plan covers
 * the primary call to action, quick actions, journey tab ids, promo slot order, tips, highlight
 * labels, report and interest state strings, module order and stage style. build calls each helper
 * once on the same snapshot. The helpers read only the snapshot, StageLayoutConfig and fixed
 * tables, and keep no mutable state, so their order does not matter. Stage behaviour comes partly
 * from StageLayoutConfig (modules, grid, hero, journey keys) and partly from literal stageCode
 * branches here. Many titles are resource-style keys or Chinese text with a "{0}" placeholder,
 * whose value is carried in a separate args list.
 */
package com.dalrovel.student.ui.home

import com.dalrovel.student.R

/**
 * 首页布局决策，仅依赖 [HomeProfileSnapshot]。
 */
object HomeLayoutEngine {

    /**
     * Several helpers (modulesFor, gridActions, primaryAction, orderedJourneyIds) each call
     * configFor, so StageLayoutConfig.layoutFor runs more than once per build. style is picked
     * from stageCode alone, while configFor also passes grade.
     */
    fun build(snap: HomeProfileSnapshot): HomeLayoutPlan = HomeLayoutPlan(
        primary = primaryAction(snap),
        quickActions = quickActions(snap),
        journeyIds = orderedJourneyIds(snap),
        promoTopIds = orderedPromoTopIds(snap),
        promoMidIds = orderedPromoMidIds(snap),
        tips = tips(snap),
        heroHighlightLabels = heroHighlights(snap),
        reportStatValue = reportStat(snap),
        interestCtaLabel = interestCta(snap),
        cheerStageHint = cheerHint(snap),
        modules = modulesFor(snap),
        gridActions = gridActions(snap),
        style = styleFor(snap.stageCode),
    )

    /** 当前学段的 [StageLayout] 实例。 */
    fun configFor(s: HomeProfileSnapshot): StageLayout =
        StageLayoutConfig.layoutFor(s.stageCode, s.grade)

    /** 按配置顺序得到首页功能模块，未知模块忽略。 */
    fun modulesFor(s: HomeProfileSnapshot): List<HomeModule> =
        configFor(s).modules.mapNotNull { id ->
            when (id) {
                "journey" -> HomeModule.Journey
                "header" -> HomeModule.Header
                "promoMid" -> HomeModule.PromoMid
                "promoTop" -> HomeModule.PromoTop
                "bannerA" -> HomeModule.BannerA
                "bannerB" -> HomeModule.BannerB
                "policyRow" -> HomeModule.PolicyRow
                "noticeTicker" -> HomeModule.NoticeTicker
                "tips" -> HomeModule.Tips
                "stats" -> HomeModule.Stats
                "tools" -> HomeModule.Tools
                "interest" -> HomeModule.Interest
                "helpVideo" -> HomeModule.HelpVideo
                "quickGrid" -> HomeModule.QuickGrid
                "newsRow" -> HomeModule.NewsRow
                else -> null
            }
        }

    /** 该学段的快捷入口（按配置顺序取 [StageChannel] 中文文案 + 入口键）。 */
    private fun gridActions(s: HomeProfileSnapshot): List<HomeQuickActionPlan> =
        configFor(s).grid.mapNotNull { key ->
            if (key == "guide") return@mapNotNull null
            // Grid keys that are missing from StageLayoutConfig.channels are dropped silently, as
            // "guide" is above, so the grid can be shorter than the configured key list.
            val ch = StageLayoutConfig.channels[key] ?: return@mapNotNull null
            // Only the "interest" channel changes its title, and only when an interest draft
            // exists. For example, hasInterestDraft = true yields "继续测评", while the channel's
            // target stays the same.
            val zh = if (key == "interest" && s.hasInterestDraft) {
                "继续测评"
            } else {
                ch.zh
            }
            // id is the configured key, so channelIcon(plan.id) resolves the icon through the same
            // channels map that produced this plan.
            HomeQuickActionPlan(id = key, title = zh, target = ch.target)
        }

    /** 快捷入口图标资源 id。 */
    fun channelIcon(key: String): Int = when (StageLayoutConfig.channels[key]?.icon) {
        "ch_school_guide" -> R.drawable.ic_ch_school_guide
        "ch_zhongkao" -> R.drawable.ic_ch_zhongkao
        "ch_discipline" -> R.drawable.ic_ch_discipline
        "ch_university_v2" -> R.drawable.ic_ch_university
        "ch_graduate" -> R.drawable.ic_ch_graduate
        "ch_gaokao" -> R.drawable.ic_ch_gaokao
        "icon_talent" -> R.drawable.ic_profile_talent
        "icon_video" -> R.drawable.ic_profile_video
        "ch_ai" -> R.drawable.ic_ch_ai
        "icon_reports" -> R.drawable.ic_profile_reports
        "icon_knowledge" -> R.drawable.ic_profile_knowledge
        "ch_youshengxiao" -> R.drawable.ic_ch_youshengxiao
        "ch_major" -> R.drawable.ic_ch_major
        "ch_xiaoshengchu" -> R.drawable.ic_ch_xiaoshengchu
        "ch_kindergarten" -> R.drawable.ic_ch_kindergarten
        "icon_interest" -> R.drawable.ic_profile_interest
        else -> R.drawable.ic_ch_ai
    }

    /**
     * Picks the single primary action by fixed priority: a processing report, then an unfinished
     * recommend draft (senior or unknown only), then an interest draft, then low profile
     * completeness, then the first configured hero key, then a per-stage default. Every step
     * returns early, so reordering these blocks changes which state wins.
     */
    private fun primaryAction(s: HomeProfileSnapshot): HomePrimaryAction {
        // A report in progress outranks every other state, including drafts and stage.
        if (s.hasProcessingReport) {
            // A null or blank report title falls back to the subtitle key. The target is Report
            // only when a non-blank task id exists; otherwise the report list is opened.
            return HomePrimaryAction(
                title = "home_primary_report_run",
                subtitle = s.latestReportTitle?.takeIf { it.isNotBlank() } ?: "home_primary_report_run_sub",
                cta = "common_go",
                target = if (!s.latestReportTaskId.isNullOrBlank()) HomeNavTarget.Report else HomeNavTarget.MyReports,
                reportTaskId = s.latestReportTaskId,
            )
        }
        // Other stages with a recommend draft skip this block and continue to the interest-draft
        // check.
        if (s.stageCode == "senior" || s.stageCode == "unknown") {
            // Once a finished report exists, the saved draft no longer takes the primary slot.
            if (s.hasRecommendDraft && !s.hasFinishedReport) {
                // orEmpty makes null and blank summaries both take the fixed-text branch with no
                // args.
                val draftSummary = s.recommendDraftSummary.orEmpty()
                // subtitle and subtitleArgs are chosen by the same blank test, so "{0}" always
                // travels with exactly one argument and the fixed text travels with none.
                return HomePrimaryAction(
                    title = "home_primary_continue",
                    subtitle = if (draftSummary.isBlank()) {
                        "已保存省份与分数草稿"
                    } else {
                        "草稿：{0}"
                    },
                    cta = "home_primary_continue_cta",
                    target = HomeNavTarget.Recommend,
                    subtitleArgs = if (draftSummary.isBlank()) emptyList() else listOf(draftSummary),
                )
            }
        }
        // This check is reached for any stage. A null interestDraftProgress falls back to the
        // subtitle key.
        if (s.hasInterestDraft) {
            return HomePrimaryAction(
                title = "home_interest_testing",
                subtitle = s.interestDraftProgress ?: "home_interest_continue_sub",
                cta = "home_interest_cta_continue",
                target = HomeNavTarget.InterestGrow,
            )
        }

        // Only Empty and HobbiesOnly return here. Every other completeness value continues to the
        // hero-based choice.
        when (s.completeness) {
            HomeCompleteness.Empty -> return HomePrimaryAction(
                title = "home_interest_empty",
                subtitle = "home_primary_interest",
                cta = "promo_quiz_cta",
                target = HomeNavTarget.InterestGrow,
            )
            // A non-null portraitSubtitle replaces the default subtitle key.
            HomeCompleteness.HobbiesOnly -> return HomePrimaryAction(
                title = "home_interest_title",
                subtitle = s.portraitSubtitle ?: "home_interest_empty_sub",
                cta = "promo_quiz_cta",
                target = HomeNavTarget.InterestGrow,
            )
            else -> Unit
        }

        // 有画像后按学段配置的首个 hero 决定主 CTA。
        val heroKey = configFor(s).hero.firstOrNull()
        // The "interest" and "ysx" hero keys also require a matching stage, while "xsc" applies to
        // any stage. When no branch matches, this when does nothing and control reaches the stage
        // default below. For example, hero "interest" on stage "primary" falls through.
        when {
            heroKey == "interest" &&
                (s.stageCode == "junior" || s.stageCode == "senior") -> {
                // This result is the same as the HobbiesOnly case, apart from the fixed subtitle
                // key.
                return HomePrimaryAction(
                    title = "home_interest_title",
                    subtitle = "home_interest_empty_sub",
                    cta = "promo_quiz_cta",
                    target = HomeNavTarget.InterestGrow,
                )
            }
            // A "ysx" hero takes effect only for stage "kg".
            heroKey == "ysx" && s.stageCode == "kg" ->
                return HomePrimaryAction(
                    title = "feat_youshengxiao",
                subtitle = "feat_youshengxiao_sub",
                cta = "common_go",
                target = HomeNavTarget.Youshengxiao,
            )
        // Any stage whose first hero key is "xsc" gets this action, regardless of stageCode.
        heroKey == "xsc" ->
            return HomePrimaryAction(
                title = "feat_xiaoshengchu",
                subtitle = "feat_xiaoshengchu_sub",
                cta = "common_go",
                target = HomeNavTarget.Xiaoshengchu,
            )
        }

        // 其余情况按学段给出主行动。
        return when (s.stageCode) {
            "senior" -> if (s.hasFinishedReport && !s.latestReportTaskId.isNullOrBlank())
                // For senior, the latest report is shown only when it is finished and has a
                // non-blank task id. Otherwise the recommend entry is shown, with an optional
                // subject hint filled into "{0}".
                HomePrimaryAction(
                    title = "home_primary_latest",
                    subtitle = s.latestReportTitle ?: "回顾冲稳保与专业建议",
                    cta = "common_view_all",
                    target = HomeNavTarget.Report,
                    reportTaskId = s.latestReportTaskId,
                )
            else HomePrimaryAction(
                title = "home_primary_gk",
                subtitle = subjectLine(s, "先定省份与分数，冲稳保分层更有底"),
                cta = "rec_gen",
                target = HomeNavTarget.Recommend,
                subtitleArgs = subjectArgs(s),
            )
            "junior" -> HomePrimaryAction(
                title = "home_primary_zk",
                subtitle = subjectLine(s, "结合兴趣与成绩，看看冲稳保怎么配"),
                cta = "common_go",
                target = HomeNavTarget.Zhongkao,
                subtitleArgs = subjectArgs(s),
            )
            "kg" -> HomePrimaryAction(
                title = "feat_youeryuan",
                subtitle = "feat_youeryuan_sub",
                cta = "common_go",
                target = HomeNavTarget.Youeryuan,
            )
            "primary" ->
                HomePrimaryAction(
                    title = "feat_university",
                    subtitle = "home_path_blurb",
                    cta = "common_go",
                    target = HomeNavTarget.University,
                )
            "xiaoshengchu" ->
                HomePrimaryAction(
                    title = "feat_university",
                    subtitle = "home_path_blurb",
                    cta = "common_go",
                    target = HomeNavTarget.Xiaoshengchu,
                )
            "univ" ->
                HomePrimaryAction(
                    title = "考研读博",
                    subtitle = "按目标阶段生成升学路径与院校建议",
                    cta = "common_go",
                    target = HomeNavTarget.Graduate,
                )
            else -> when {
                // This branch covers "unknown" and any stage code not listed above. With a
                // finished report it points to the assistant; otherwise it points to the interest
                // test.
                s.hasFinishedReport ->
                    HomePrimaryAction(
                        title = "feat_ai",
                        subtitle = "promo_ask_sub",
                        cta = "promo_ask_cta",
                        target = HomeNavTarget.Ai,
                    )
                else ->
                    HomePrimaryAction(
                        title = "home_interest_title",
                        subtitle = "home_interest_empty_sub",
                        cta = "promo_quiz_cta",
                        target = HomeNavTarget.InterestGrow,
                    )
            }
        }
    }

    /**
     * Works together with subjectArgs. Both apply the same null and blank test, so the "{0}"
     * template is returned only when subjectArgs supplies its one value, and the fallback text
     * needs no args.
     */
    private fun subjectLine(s: HomeProfileSnapshot, fallback: String): String {
        // A null hint ends here. A blank hint is handled on the next line and yields the same
        // fallback.
        val v = s.subjectHint ?: return fallback
        return if (v.isBlank()) fallback else "选科参考：{0}"
    }

    /**
     * A hint of "  " yields an empty list, matching the fallback chosen by subjectLine.
     */
    private fun subjectArgs(s: HomeProfileSnapshot): List<String> =
        s.subjectHint?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()

    /**
     * Builds a fixed pool of plans and returns four of them for each stage, checked branch by
     * branch. These lists are hard-coded here, separate from the config-driven gridActions.
     */
    private fun quickActions(s: HomeProfileSnapshot): List<HomeQuickActionPlan> {
        // This is the same draft-dependent title swap that gridActions applies to the "interest"
        // channel.
        val interest = HomeQuickActionPlan(
            id = "interest",
            title = if (s.hasInterestDraft) "继续测评" else "兴趣测评",
            target = HomeNavTarget.InterestGrow,
        )
        val talent = HomeQuickActionPlan("talent", "特长生", HomeNavTarget.TalentHub)
        val zk = HomeQuickActionPlan("zhongkao", "中考志愿", HomeNavTarget.Zhongkao)
        val gk = HomeQuickActionPlan("recommend", "高考志愿", HomeNavTarget.Recommend)
        val ai = HomeQuickActionPlan("ai", "问小愿", HomeNavTarget.Ai)
        val xsc = HomeQuickActionPlan("xsc", "小升初", HomeNavTarget.Xiaoshengchu)
        val ysx = HomeQuickActionPlan("ysx", "幼升小", HomeNavTarget.Youshengxiao)
        val mj = HomeQuickActionPlan("majors", "专业查询", HomeNavTarget.Majors)
        val rep = HomeQuickActionPlan("reports", "我的报告", HomeNavTarget.MyReports)
        val yoy = HomeQuickActionPlan("yoy", "幼儿园择园", HomeNavTarget.Youeryuan)
        val gradTab = HomeQuickActionPlan("graduate", "考研读博", HomeNavTarget.Graduate)
        val univTab = HomeQuickActionPlan("univ", "大学与专业", HomeNavTarget.University)
        // Each branch orders its four entries by stage. The first entry is the stage's main tool.
        return when (s.stageCode) {
            "kg" -> listOf(yoy, ysx, interest, univTab)
            "primary" -> listOf(interest, talent, ysx, univTab)
            "junior" -> listOf(zk, interest, talent, univTab)
            "senior" -> return when (s.completeness) {
                // Once completeness is HasReport, senior swaps the interest and majors entries for
                // reports and the assistant.
                HomeCompleteness.HasReport -> listOf(gk, rep, talent, ai)
                else -> listOf(gk, interest, talent, mj)
            }
            "univ" -> listOf(gradTab, univTab, mj, ai)
            "xiaoshengchu" -> listOf(interest, talent, xsc, univTab)
            else -> {
                // Unknown or unlisted stages with little profile data get early-stage entries.
                // Richer profiles get the zhongkao and gaokao entries instead.
                if (s.completeness == HomeCompleteness.Empty || s.completeness == HomeCompleteness.HobbiesOnly) {
                    listOf(interest, talent, univTab, ysx)
                } else {
                    listOf(interest, talent, zk, gk)
                }
            }
        }
    }

    /**
     * 各学段首页主线允许出现的 Tab id；未知学段返回全部。
     */
    private fun allowedJourneyIds(stage: String): List<String> = when (stage) {
        "junior" -> listOf("zhongkao", "chushenggao", "interestGrow", "talentHub", "xiaoshengchu")
        "senior" -> listOf("homeRecommend", "homeUniversity", "interestGrow", "talentHub", "zhongkao", "graduate")
        "primary" -> listOf("youshengxiao", "xiaoshengchu", "interestGrow", "talentHub", "youeryuan")
        "kg" -> listOf("youeryuan", "youshengxiao", "interestGrow", "talentHub")
        "univ" -> listOf("graduate", "homeUniversity", "talentHub", "interestGrow")
        "xiaoshengchu" ->
            listOf("youshengxiao", "xiaoshengchu", "interestGrow", "talentHub", "youeryuan")
        else -> listOf(
            "youeryuan", "youshengxiao", "xiaoshengchu", "chushenggao",
            "interestGrow", "talentHub", "zhongkao", "homeRecommend", "graduate",
            "homeUniversity",
        )
    }

    /**
     * 学段主线顺序：未知学段用 [allowedJourneyIds] 的全量次序，其余按配置映射。
     */
    private fun orderedJourneyIds(s: HomeProfileSnapshot): List<String> =
        if (s.stageCode == "unknown") allowedJourneyIds(s.stageCode)
        else configFor(s).journey.mapNotNull { journeyIdOf[it] }

    /** 配置中的主线键 → 首页主线 Tab id。 */
    private val journeyIdOf = mapOf(
        "yoy" to "youeryuan",
        "ysx" to "youshengxiao",
        "xsc" to "xiaoshengchu",
        "zhongkao" to "zhongkao",
        "recommend" to "homeRecommend",
        "graduate" to "graduate",
        "univ" to "homeUniversity",
        "guide" to "schoolGuide",
        "interest" to "interestGrow",
        "talent" to "talentHub",
    )

    /** 首页顶部推广位顺序（低学段不出高考推广）。 */
    private fun orderedPromoTopIds(s: HomeProfileSnapshot): List<String> {
        // This base order is only a tiebreak. rankTop decides the final order, and sortedBy is
        // stable, so equal ranks keep this sequence.
        var order = listOf("promo-ai", "promo-interest", "promo-gaokao")
        // Early stages never show the gaokao promo, whatever rankTop would give it.
        if (s.stageCode == "kg" ||
            s.stageCode == "primary" ||
            s.stageCode == "xiaoshengchu"
        ) {
            order = order.filter { it != "promo-gaokao" }
        }
        // Lower rank comes first. Example: senior, completeness HasReport, no interest draft gives
        // ai=1, interest=2, gaokao=0, so the order is [promo-gaokao, promo-ai, promo-interest].
        // Stage kg with Empty gives interest=0, ai=1, so the order is [promo-interest, promo-ai].
        return order.sortedBy { rankTop(it, s) }
    }

    /**
     * Ranks are only compared with each other, so the relative values matter more than the
     * numbers. Unknown ids get 5.
     */
    private fun rankTop(id: String, s: HomeProfileSnapshot): Int = when (id) {
        "promo-ai" -> 1
        "promo-interest" -> if (s.completeness != HomeCompleteness.Empty &&
            s.completeness != HomeCompleteness.HobbiesOnly &&
            !s.hasInterestDraft
        ) {
            // After the profile passes the hobbies stage, and with no draft pending, the interest
            // promo moves behind the AI promo (rank 1).
            2
        } else {
            // With an empty or hobbies-only profile, or a pending draft, the interest promo takes
            // first place.
            0
        }
        "promo-gaokao" -> when {
            // Senior stage, or any stage with a recommend draft, puts gaokao first. It ties with
            // interest at 0 and then keeps the base order behind it.
            s.stageCode == "senior" || s.hasRecommendDraft -> 0
            s.stageCode == "kg" ||
                s.stageCode == "primary" ||
                s.stageCode == "xiaoshengchu" -> 9
            // For univ, gaokao goes after both ai (1) and interest (0 or 2). Unlisted stages rank
            // it at 3, which is still after them.
            s.stageCode == "univ" -> 4
            else -> 3
        }
        else -> 5
    }

    /** 首页中部广告位（填报推荐 / 报告解读），按画像排序。 */
    private fun orderedPromoMidIds(s: HomeProfileSnapshot): List<String> {
        // This is the base order used for ties. rankMid decides the final order.
        var order = listOf("ad-recommend", "ad-report")
        when {
            // Kindergarten, primary and xiaoshengchu get no mid ads at all. Junior keeps only the
            // report ad.
            s.stageCode == "primary" ||
                s.stageCode == "kg" ||
                s.stageCode == "xiaoshengchu" -> order = emptyList()
            s.stageCode == "junior" -> order = order.filter { it != "ad-recommend" }
        }
        // Stable sort on rankMid, lowest first.
        return order.sortedBy { rankMid(it, s) }
    }

    /**
     * Example: senior with no reports and no draft gives recommend=0, report=1, so the order is
     * [ad-recommend, ad-report]. The same profile with a processing report gives recommend=8,
     * report=0, so ad-report comes first.
     */
    private fun rankMid(id: String, s: HomeProfileSnapshot): Int = when {
        id == "ad-recommend" -> when {
            // Any existing report, whether finished or running, sends the recommend ad to the
            // back. This check runs before the stage test.
            s.hasFinishedReport || s.hasProcessingReport -> 8
            s.stageCode == "senior" || s.hasRecommendDraft -> 0
            s.stageCode == "primary" ||
                s.stageCode == "xiaoshengchu" -> 7
            else -> 2
        }
        id == "ad-report" -> when {
            // A running report puts the report ad at the front.
            s.hasProcessingReport -> 0
            // HasReport ranks the report ad at 6. When a finished report also sets recommend to 8,
            // the report ad still leads.
            s.completeness == HomeCompleteness.HasReport -> 6
            s.stageCode == "senior" -> 1
            else -> 4
        }
        else -> 5
    }

    /**
     * Returns three fixed tips per stage. Only the senior "t-sub" tip depends on the profile: its
     * "{0}" text is chosen when subjectHint is non-blank, and subjectArgs supplies the value.
     */
    private fun tips(s: HomeProfileSnapshot): List<HomeTipPlan> {
        // "primary" and "xiaoshengchu" share one list. "unknown" and any unlisted code use the
        // else list.
        val defaults = when (s.stageCode) {
            "junior" -> listOf(
                HomeTipPlan("t-zk", "中考冲稳保搭配", "指标到校与统招批次不同，避免全部填热门校。"),
                HomeTipPlan("t-interest", "兴趣对接选科", "初中特长测评结果，可提前对照高中选科方向。"),
                HomeTipPlan("t-stage", "初升高路径", "先看初升高匹配，再结合中考志愿分层。"),
            )
            "senior" -> listOf(
                HomeTipPlan("t-prov", "先定省份再填分数", "同一分数在不同省份对应位次不同，先选高考省份。"),
                HomeTipPlan("t-cwb", "冲稳保搭配", "推荐结果按冲、稳、保分层，避免全部填热门校。"),
                HomeTipPlan(
                    "t-sub",
                    "选科服务专业",
                    if (!s.subjectHint.isNullOrBlank()) "兴趣建议关注：{0}。再结合院校专业组填报。" else "先完成兴趣测评获取选科建议，再填专业组。",
                    subjectArgs(s),
                ),
            )
            "kg" -> listOf(
                HomeTipPlan("t-kg", "择园看师资与安全", "对照户外活动、师生比与招生简章，再决定报名节奏。"),
                HomeTipPlan("t-link", "提前了解幼小衔接", "习惯与规则比超前学更重要，可用小愿问衔接清单。"),
                HomeTipPlan("t-ai", "善用小愿助手", "海口择园、园所对比都可以直接问 DexuebaoAI 1.8。"),
            )
            "univ" -> listOf(
                HomeTipPlan("t-grad", "先定考研或保研", "目标院校层次与专业方向定了，再排时间线更稳。"),
                HomeTipPlan("t-major", "专业方向对照就业", "结合本科背景与兴趣，避免只盯热门名校。"),
                HomeTipPlan("t-ai", "善用小愿助手", "院校对比、备考规划都可以直接问小愿。"),
            )
            "primary", "xiaoshengchu" -> listOf(
                HomeTipPlan("t-stage", "按学段走完升学", "幼儿园看择园与幼升小，小学看小升初。名单可复制，学校详情可问 AI。"),
                HomeTipPlan("t-interest", "兴趣先于热门", "先完成兴趣画像，再选特长与培训方向，比盲目跟风更稳妥。"),
                HomeTipPlan("t-ai", "善用小愿助手", "择园对照、小升初冲稳保都可以直接问 DexuebaoAI 1.8。"),
            )
            else -> listOf(
                HomeTipPlan("t-stage", "按学段走完升学", "幼儿园到高考，按学段一条路径走完。"),
                HomeTipPlan("t-interest", "兴趣先于热门", "先完成兴趣画像，再选专业方向。"),
                HomeTipPlan("t-ai", "善用小愿助手", "学校对比、选科搭配都可以直接问小愿。"),
            )
        }
        // Caps the result at three tips. Every list above has exactly three, so each list is
        // returned whole.
        return defaults.take(3)
    }

    /**
     * Labels use their own vocabulary: "kinder" appears where the stage code is "kg". Unknown
     * stages highlight nothing.
     */
    private fun heroHighlights(s: HomeProfileSnapshot): Set<String> = when (s.stageCode) {
        "junior" -> setOf("junior", "senior")
        "senior" -> setOf("senior", "univ")
        "primary" -> setOf("primary", "kinder")
        "kg" -> setOf("kinder")
        "univ" -> setOf("univ")
        "xiaoshengchu" -> setOf("primary", "junior")
        else -> emptySet()
    }

    /**
     * A processing report wins over a finished one, so a profile with both reports "processing".
     */
    private fun reportStat(s: HomeProfileSnapshot): String = when {
        s.hasProcessingReport -> "processing"
        s.hasFinishedReport -> "unlocked"
        else -> "locked"
    }

    /**
     * A pending draft wins over a missing portrait. A profile with a portrait title and no draft
     * gets an empty string.
     */
    private fun interestCta(s: HomeProfileSnapshot): String = when {
        s.hasInterestDraft -> "continue"
        s.portraitTitle == null -> "start"
        else -> ""
    }

    /**
     * Groups the stages into three hints. "unknown" and unlisted codes get null.
     */
    private fun cheerHint(s: HomeProfileSnapshot): String? = when (s.stageCode) {
        "junior" -> "junior"
        "senior", "univ" -> "senior"
        "primary", "kg", "xiaoshengchu" -> "explore"
        else -> null
    }

    // ——— 学段皮肤 —————————————————————————————————————————————

    /**
     * 返回学段皮肤声明。
     */
    fun styleFor(stage: String): HomeStageStyle = when (stage) {
        "kg" -> HomeStageStyle(
            code = "kg",
            accent = 0xFFF59E0B,
            accent2 = 0xFF0D9488,
            eyebrow = "幼儿园",
            playful = true,
            helpVideoId = "help_01_home",
            tipsTitle = "升学小贴士",
        )
        "primary" -> HomeStageStyle(
            code = "primary",
            accent = 0xFF0EA5E9,
            accent2 = 0xFF16A34A,
            eyebrow = "小学",
            playful = true,
            helpVideoId = "help_01_home",
            tipsTitle = "升学小贴士",
        )
        "xiaoshengchu" -> HomeStageStyle(
            code = "xiaoshengchu",
            accent = 0xFF0EA5E9,
            accent2 = 0xFF16A34A,
            eyebrow = "小学",
            playful = true,
            helpVideoId = "help_01_home",
            tipsTitle = "升学小贴士",
        )
        "junior" -> HomeStageStyle(
            code = "junior",
            accent = 0xFF1E3A8A,
            accent2 = 0xFF1E6FFF,
            eyebrow = "初中",
            playful = false,
            helpVideoId = "help_07_zhongkao",
            tipsTitle = "填报方法论",
        )
        "senior" -> HomeStageStyle(
            code = "senior",
            accent = 0xFF2563EB,
            accent2 = 0xFFF59E0B,
            eyebrow = "高考",
            playful = false,
            helpVideoId = "help_06_recommend",
            tipsTitle = "填报方法论",
        )
        "univ" -> HomeStageStyle(
            code = "univ",
            accent = 0xFF1E3A8A,
            accent2 = 0xFF14B8A6,
            eyebrow = "大学",
            playful = false,
            helpVideoId = "help_08_graduate",
            tipsTitle = "升学小贴士",
        )
        else -> HomeStageStyle(
            code = "unknown",
            accent = 0xFF2563EB,
            accent2 = 0xFF14B8A6,
            eyebrow = "升学",
            playful = false,
            helpVideoId = "help_09_stage",
            tipsTitle = "升学小贴士",
        )
    }

    /** 推广位 / 广告位 id 对应的图片资源。 */
    fun promoDrawable(id: String): Int = when (id) {
        "promo-ai" -> R.drawable.img_promo_ai
        "promo-interest" -> R.drawable.img_promo_interest
        "promo-gaokao" -> R.drawable.img_promo_gaokao
        "ad-recommend" -> R.drawable.img_ad_mid_recommend
        "ad-report" -> R.drawable.img_ad_mid_report
        else -> R.drawable.img_promo_ai
    }
}
