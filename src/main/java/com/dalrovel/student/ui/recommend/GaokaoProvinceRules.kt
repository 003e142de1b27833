/*
 * Holds one rule record per province, with the exam mode, full score, subject pickers, volunteer
 * unit and the notes to show for each. Callers pass a province name to rule, require or
 * pickerSubtitle. These look the name up in a lazily built catalog. A non-blank name that is not
 * in the catalog gets a freshly built default 3+1+2 rule carrying that name. The private builders
 * threeThree, threeOneTwo, traditional and hainan fill in the fixed fields of each mode, so
 * catalog entries only supply what differs.
 */
package com.dalrovel.student.ui.recommend

/**
 * 各省 [YEAR_LABEL] 年高考模式与志愿填报说明。
 */
object GaokaoProvinceRules {

    /**
     * Compile-time constant that the type's KDoc refers to; it is a display string and is not used
     * in any lookup.
     */
    const val YEAR_LABEL = "2026"

    /**
     * Returns null only for a blank name. Any other name yields a rule, so a misspelt province
     * silently becomes a 3+1+2, 750-point rule rather than null.
     */
    fun rule(province: String): GaokaoProvinceRule? {
        if (province.isBlank()) return null
        // The fallback is rebuilt on each call and not added to the catalog, so two lookups of the
        // same unknown name return equal but separate objects.
        return catalog[province] ?: defaultThreeOneTwo(province)
    }

    /**
     * Never returns null, because rule fails only on blank input. In that case the fallback rule's
     * province is "未知"; for example, require("  ") gives a 3+1+2 rule named "未知".
     */
    fun require(province: String): GaokaoProvinceRule =
        rule(province) ?: defaultThreeOneTwo(province.takeIf { it.isNotBlank() } ?: "未知")

    fun pickerSubtitle(province: String): String {
        // A blank province gets a generic hint instead of rule-specific text.
        val r = rule(province) ?: return "按大区定位 · 分数与科类规则随省份变化"
        // Joins the mode label, full score and volunteer-unit label; for 上海 the middle part reads
        // "满分 660".
        return "${r.mode.label} · 满分 ${r.maxScore} · ${r.volunteerUnit.label}"
    }

    /**
     * Built on first access only. Each entry is keyed by its own province field, so a key and its
     * rule's province always match. A province added twice keeps the later entry.
     */
    private val catalog: Map<String, GaokaoProvinceRule> by lazy {
        buildMap {
            // Takes one argument, so the two-argument call inside it resolves to the map's own put
            // and does not recurse.
            fun put(r: GaokaoProvinceRule) {
                put(r.province, r)
            }

            // Uses all threeThree defaults: six electives, a derived subtitle of "满分 750 分" and
            // the 750 composition hint.
            put(
                threeThree(
                    "北京", 750, GaokaoVolunteerUnit.MAJOR_GROUP,
                    "本科约 30 个院校专业组",
                    "3+3 · 满分 750 · 院校专业组投档，选考 6 选 3。",
                    listOf("无文理分科，请直接选 3 门选考科目。")
                )
            )
            put(
                threeThree(
                    "天津", 750, GaokaoVolunteerUnit.MAJOR_GROUP,
                    "本科约 50 个院校专业组",
                    "3+3 · 满分 750 · 院校专业组投档，选考 6 选 3。",
                    listOf("无文理分科，请直接选 3 门选考科目。")
                )
            )
            // The only threeThree entry that overrides scoreSubtitle and composition: 3×150 + 3×70
            // = 450 + 210 = 660, which matches maxScore.
            put(
                threeThree(
                    "上海", 660, GaokaoVolunteerUnit.MAJOR_GROUP,
                    "本科约 24 个院校专业组",
                    "3+3 · 满分 660 · 选考单科满分 70，勿与 750 省份横向比较。",
                    listOf(
                        "上海本科总分 660（语数外各 150 + 选考各 70）。",
                        "填分时请用本市成绩单总分，不要按 750 分估算位次。"
                    ),
                    scoreLabel = "高考总分",
                    scoreSubtitle = "满分 660 分",
                    composition = "语数外各 150 + 3 门选考各 70 = 660",
                )
            )
            // Seven elective choices while electiveCount stays 3, so the picker draws 3 from 7
            // here instead of from 6.
            put(
                threeThree(
                    "浙江", 750, GaokaoVolunteerUnit.MAJOR_SCHOOL,
                    "专业平行志愿约 80 个",
                    "3+3 · 满分 750 · 7 选 3（含技术）· 专业平行志愿。",
                    listOf("浙江选考含「技术」，请按实际选考填报。"),
                    electives = listOf("物理", "化学", "生物", "历史", "地理", "政治", "技术"),
                    electiveTitle = "选择 3 门选考科目（含技术）"
                )
            )
            // Uses MAJOR_SCHOOL rather than MAJOR_GROUP, unlike the other threeThree entries
            // except 浙江.
            put(
                threeThree(
                    "山东", 750, GaokaoVolunteerUnit.MAJOR_SCHOOL,
                    "常规批最多 96 个专业+院校",
                    "3+3 · 满分 750 · 专业+院校平行志愿，不分文理。",
                    listOf("山东常规批以「专业（类）+学校」为单位，最多约 96 个志愿。")
                )
            )
            // 海南 is written out field by field with a 900 full score and a "综合标准分" label, unlike
            // every other 750- or 660-point entry.
            put(hainan())
            // traditional entries pass only slots and summary; the mode, the 文科/理科 pickers and the
            // alert text are fixed by the builder.
            put(
                traditional(
                    "西藏",
                    "院校志愿约 10 个",
                    "传统文理 · 满分 750 · 文综/理综，院校志愿为主。"
                )
            )
            put(
                traditional(
                    "新疆",
                    "院校志愿约 16 个",
                    "传统文理 · 满分 750 · 文综/理综；预计 2027 年起逐步过渡新高考。"
                )
            )

            // 3+1+2，满分 750
            listOf(
                Triple("河北", GaokaoVolunteerUnit.MAJOR_GROUP to "本科约 96 个院校专业组", "3+1+2 · 物理类/历史类分开投档。" to listOf("须先选物理类或历史类，再选 2 门赋分科目。")),
                Triple("辽宁", GaokaoVolunteerUnit.MAJOR_SCHOOL to "专业+院校最多约 112 个", "3+1+2 · 专业+院校平行志愿。" to listOf("志愿数量多，冲稳保区间可适当拉开。")),
                Triple("江苏", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组 · 物理/历史分列。" to emptyList()),
                Triple("福建", GaokaoVolunteerUnit.MAJOR_GROUP to "本科常规约 50 个院校专业组", "3+1+2 · 院校专业组 · 物理/历史分列。" to emptyList()),
                Triple("湖北", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组 · 物理/历史分列。" to emptyList()),
                Triple("湖南", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组 · 物理/历史分列。" to emptyList()),
                Triple("广东", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组 · 物理/历史分列。" to listOf("再选科目等级赋分，请按成绩单总分填写。")),
                Triple("重庆", GaokaoVolunteerUnit.MAJOR_SCHOOL to "专业+院校约 96 个", "3+1+2 · 专业+院校平行志愿。" to emptyList()),
                Triple("贵州", GaokaoVolunteerUnit.MAJOR_SCHOOL to "专业+院校平行志愿", "3+1+2 · 专业+院校。" to emptyList()),
                Triple("黑龙江", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("吉林", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("甘肃", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("安徽", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("江西", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("广西", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("山西", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("河南", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组 · 考生体量大。" to listOf("位次比分数更有参考价值。")),
                Triple("四川", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("陕西", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("云南", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("内蒙古", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("青海", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
                Triple("宁夏", GaokaoVolunteerUnit.MAJOR_GROUP to "本科院校专业组平行志愿", "3+1+2 · 院校专业组。" to emptyList()),
            ).forEach { (prov, slot, meta) ->
                val (unit, slots) = slot
                // Each Triple is laid out as (province, unit to slot text, summary to alerts); the
                // two Pair destructurings recover the four builder arguments.
                val (summary, alerts) = meta
                // An emptyList alerts value here does not stay empty, because threeOneTwo swaps in
                // its default alert.
                put(threeOneTwo(prov, unit, slots, summary, alerts))
            }
        }
    }

    /**
     * Full score 900 and three alerts; requiresFirstSubject is false and firstSubjectChoices is
     * empty, as in the 3+3 builder.
     */
    private fun hainan() = GaokaoProvinceRule(
        province = "海南",
        mode = GaokaoExamMode.THREE_THREE,
        maxScore = 900,
        scoreLabel = "高考综合标准分",
        scoreSubtitle = "请填成绩单「综合标准分」· 满分 900",
        firstSubjectChoices = emptyList(),
        firstSubjectCtaLabel = "",
        electiveChoices = listOf("物理", "化学", "生物", "历史", "地理", "政治"),
        electiveCount = 3,
        electiveCtaLabel = "选择 3 门选考科目",
        volunteerUnit = GaokaoVolunteerUnit.MAJOR_GROUP,
        volunteerSlots = "院校专业组平行志愿",
        volunteerSummary = "3+3 · 综合标准分满分 900 · 请勿填写卷面裸分。",
        volunteerAlerts = listOf(
            "海南公布的是「综合标准分」（满分 900），不是 750 卷面分。",
            "语数外与 3 门选考均经标准分转换后再合成，请直接抄写成绩单总分。",
            "切勿用其他省 750 分线估算海南位次。",
        ),
        scoreCalcHint = "单科标准分加权合成 → 综合标准分（满分 900）",
        requiresFirstSubject = false,
    )

    /**
     * A null scoreSubtitle becomes "满分 <maxScore> 分". The composition default always describes 750
     * whatever maxScore is given, so a non-750 caller must pass its own, as 上海 does.
     */
    private fun threeThree(
        province: String,
        maxScore: Int,
        unit: GaokaoVolunteerUnit,
        volunteerSlots: String,
        volunteerSummary: String,
        volunteerAlerts: List<String>,
        electives: List<String> = listOf("物理", "化学", "生物", "历史", "地理", "政治"),
        electiveTitle: String = "选择 3 门选考科目",
        scoreLabel: String = "高考总分",
        scoreSubtitle: String? = null,
        composition: String = "语数外各 150 + 3 门选考各 100 = 750",
    ) = GaokaoProvinceRule(
        province = province,
        mode = GaokaoExamMode.THREE_THREE,
        maxScore = maxScore,
        scoreLabel = scoreLabel,
        scoreSubtitle = scoreSubtitle ?: "满分 $maxScore 分",
        firstSubjectChoices = emptyList(),
        firstSubjectCtaLabel = "",
        electiveChoices = electives,
        electiveCount = 3,
        electiveCtaLabel = electiveTitle,
        volunteerUnit = unit,
        volunteerSlots = volunteerSlots,
        volunteerSummary = volunteerSummary,
        volunteerAlerts = volunteerAlerts,
        scoreCalcHint = composition,
        requiresFirstSubject = false,
    )

    /**
     * Every 3+1+2 rule is fixed at 750, calculated as 3×150 + 100 raw + 2×100 scaled. It requires
     * a first subject from 物理类/历史类 and then 2 of the 4 electives.
     */
    private fun threeOneTwo(
        province: String,
        unit: GaokaoVolunteerUnit,
        volunteerSlots: String,
        volunteerSummary: String,
        volunteerAlerts: List<String>,
    ) = GaokaoProvinceRule(
        province = province,
        mode = GaokaoExamMode.THREE_ONE_TWO,
        maxScore = 750,
        scoreLabel = "高考总分",
        scoreSubtitle = "满分 750 分",
        firstSubjectChoices = listOf("物理类", "历史类"),
        firstSubjectCtaLabel = "选择首选科目",
        electiveChoices = listOf("化学", "生物", "政治", "地理"),
        electiveCount = 2,
        electiveCtaLabel = "再选两门赋分科目",
        volunteerUnit = unit,
        volunteerSlots = volunteerSlots,
        volunteerSummary = volunteerSummary,
        volunteerAlerts = volunteerAlerts.ifEmpty {
            // Used only when the caller passes no alerts, so the volunteerAlerts list is never
            // empty for this mode.
            listOf("先选物理类或历史类，再从化学/生物/政治/地理中选 2 门。")
        },
        scoreCalcHint = "语数外各 150 + 首选 100（原始分）+ 再选 2×100（赋分）= 750",
        requiresFirstSubject = true,
    )

    /**
     * Uses the SCHOOL volunteer unit and electiveCount 0 with no elective choices. Only the 文科/理科
     * first choice is required: 3×150 + 300 = 750.
     */
    private fun traditional(
        province: String,
        volunteerSlots: String,
        volunteerSummary: String,
    ) = GaokaoProvinceRule(
        province = province,
        mode = GaokaoExamMode.TRADITIONAL,
        maxScore = 750,
        scoreLabel = "高考总分",
        scoreSubtitle = "满分 750 分",
        firstSubjectChoices = listOf("文科", "理科"),
        firstSubjectCtaLabel = "选择文理科",
        electiveChoices = emptyList(),
        electiveCount = 0,
        electiveCtaLabel = "",
        volunteerUnit = GaokaoVolunteerUnit.SCHOOL,
        volunteerSlots = volunteerSlots,
        volunteerSummary = volunteerSummary,
        volunteerAlerts = listOf("仍为文综/理综模式，请选择文科或理科。"),
        scoreCalcHint = "语数外各 150 + 文综/理综 300 = 750",
        requiresFirstSubject = true,
    )

    /**
     * Its alert text equals the ifEmpty default in threeOneTwo, so passing an empty list here
     * would produce the same rule.
     */
    private fun defaultThreeOneTwo(province: String) = threeOneTwo(
        province = province,
        unit = GaokaoVolunteerUnit.MAJOR_GROUP,
        volunteerSlots = "本科院校专业组平行志愿",
        volunteerSummary = "3+1+2 · 满分 750 · 请选物理类或历史类，再选两门赋分。",
        volunteerAlerts = listOf("先选物理类或历史类，再从化学/生物/政治/地理中选 2 门。"),
    )
}
