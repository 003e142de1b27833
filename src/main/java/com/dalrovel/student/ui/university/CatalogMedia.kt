/*
 * Picks drawable ids and image URLs for catalog cards, stage headers and discipline icons, and
 * turns raw school and major codes into labels and default detail text. The three gallery builders
 * all end in mergeGallery, which keeps only http(s) raster URLs, drops duplicates, appends
 * drawable ids as fallbacks and cuts the list to the requested count. Codes pass through twoDigit
 * first, so "3" and "03" reach the same map keys. Icon lookups read ThemeColorState.palette.isDark
 * at call time, so the same inputs can return a different id after a theme switch. The object
 * holds no mutable state of its own.
 */
package com.dalrovel.student.ui.university

import androidx.compose.ui.graphics.Color
import com.dalrovel.student.R
import com.dalrovel.student.ui.journey.K12Stage
import com.dalrovel.student.ui.theme.ThemeColorState
import org.json.JSONArray
import org.json.JSONObject

/**
 * 目录页配图：内置插画与接口图片 URL 的选取。
 * 覆盖大学 / 中小学 / 专业等卡片、学段头图与学科图标等。
 */
object CatalogMedia {

    /** 学校性质码 -> 中文 */
    val natureNames: Map<String, String> = linkedMapOf(
        "01" to "综合类", "02" to "理工类", "03" to "师范类", "04" to "医药类",
        "05" to "农林类", "06" to "财经类", "07" to "政法类", "08" to "语言类",
        "09" to "艺术类", "10" to "民族类", "11" to "体育类", "12" to "军事类",
    )

    /** 专业大类码 -> 中文 */
    private val dataCategoryNames = linkedMapOf(
        "01" to "哲学", "02" to "经济学", "03" to "法学", "04" to "教育学",
        "05" to "文学", "06" to "历史学", "07" to "理学", "08" to "工学",
        "09" to "农学", "10" to "医学", "11" to "管理学", "12" to "艺术学",
        "13" to "军事学", "14" to "交叉学科",
    )
    /**
     * A major code must be exactly six digits followed by up to two uppercase letters, for example
     * "080901" or "080901K". Surrounding text makes the whole match fail.
     */
    private val majorCodeRegex = Regex("^\\d{6}[A-Z]{0,2}\$")
    /**
     * Exact first-level names mapped to icon codes. Unlike dataCategoryNames, 军事学, 管理学 and 艺术学 map
     * to 11, 12 and 13 here, which is the same shift that officialCategory applies.
     */
    private val l1Exact = mapOf(
        "哲学" to "01", "经济学" to "02", "法学" to "03", "教育学" to "04", "文学" to "05",
        "历史学" to "06", "理学" to "07", "工学" to "08", "农学" to "09", "医学" to "10",
        "军事学" to "11", "管理学" to "12", "艺术学" to "13", "交叉学科" to "14",
    )
    /**
     * disciplineIcon scans these pairs in list order and takes the first key contained in the
     * name. Values are either two-digit codes or the keys "transport", "it" and "build" that
     * discRes understands.
     */
    private val vocationalKeys: List<Pair<String, String>> = listOf(
        "装备制造" to "08", "能源动力与材料" to "08", "轻工纺织" to "08",
        "交通运输" to "transport", "电子与信息" to "it", "土木建筑" to "build", "水利" to "build",
        "农林牧渔" to "09", "资源环境与安全" to "09", "食品药品与粮食" to "09",
        "医药卫生" to "10", "财经商贸" to "02", "文化艺术" to "13", "新闻传播" to "05",
        "教育与体育" to "04", "公安与司法" to "03", "公共管理与服务" to "12", "旅游" to "12",
        "生物与化工" to "07",
    )

    /**
     * disciplineIcon tries these groups only after the exact names, the vocational keys and the
     * numeric code have all failed. Order matters because single-character keys such as "文" or "工"
     * match broadly. "土木工程" hits the build group before the "工" group, and "医学信息工程" hits "信息" in
     * the first group, giving "it".
     */
    private val genericKeys: List<Pair<List<String>, String>> = listOf(
        listOf("计算机", "软件", "信息", "电子", "通信", "数据", "智能") to "it",
        listOf("建筑", "土木", "水利") to "build",
        listOf("交通", "车辆", "航空", "船舶", "铁道") to "transport",
        listOf("医", "药", "护理") to "10",
        listOf("农", "林", "牧", "渔", "园艺") to "09",
        listOf("艺术", "设计", "音乐", "美术", "舞蹈") to "13",
        listOf("经济", "金融", "财") to "02",
        listOf("管理", "商务", "会计") to "12",
        listOf("法", "公安", "司法") to "03",
        listOf("教育", "师范", "体育") to "04",
        listOf("文", "语言", "新闻") to "05",
        listOf("历史") to "06",
        listOf("哲") to "01",
        listOf("数学", "物理", "化学", "生物") to "07",
        listOf("工", "机械", "材料", "能源") to "08",
    )

    // region 头图 / 背景
    fun heroForStage(stage: String): Int = when (stage) {
        "kg" -> R.drawable.img_catalog_hero_kg
        "primary" -> R.drawable.img_catalog_hero_primary
        "junior" -> R.drawable.img_catalog_hero_junior
        "senior" -> R.drawable.img_catalog_hero_senior
        "univ" -> R.drawable.img_catalog_hero_univ
        else -> R.drawable.img_catalog_hero_senior
    }

    /**
     * As in heroForStage, any stage string not listed falls back to the senior-stage image.
     */
    fun discHeroForStage(stage: String): Int = when (stage) {
        "kg" -> R.drawable.img_disc_hero_kg
        "primary" -> R.drawable.img_disc_hero_primary
        "junior" -> R.drawable.img_disc_hero_junior
        "senior" -> R.drawable.img_disc_hero_senior
        "univ" -> R.drawable.img_disc_hero_univ
        else -> R.drawable.img_disc_hero_senior
    }
    // endregion

    // region 学段图标（中小学 / 高中 / 大学）
    fun stageIcon(stage: String): Int = when (stage) {
        "kg" -> R.drawable.ic_catalog_kg
        "primary" -> R.drawable.ic_catalog_primary
        "junior" -> R.drawable.ic_catalog_junior
        "senior" -> R.drawable.ic_catalog_senior
        else -> R.drawable.ic_catalog_undergrad
    }
    // endregion

    // region 学段列表卡片缩略图

    private fun stageTile(stage: String) = when (stage) {
        "kg" -> R.drawable.img_stage_tile_kg
        "primary" -> R.drawable.img_stage_tile_primary
        "junior" -> R.drawable.img_stage_tile_junior
        "senior" -> R.drawable.img_stage_tile_senior
        "univ" -> R.drawable.img_stage_tile_univ
        else -> R.drawable.img_stage_tile_senior
    }
    // endregion

    // region 大学 / 专科卡片配图

    private fun natureArt(nature: String): Int = when (twoDigit(nature)) {
        "12" -> R.drawable.img_campus_tech
        "02" -> R.drawable.img_campus_tech
        "03" -> R.drawable.img_campus_normal
        "04" -> R.drawable.img_campus_medical
        "05" -> R.drawable.img_campus_agri
        "09" -> R.drawable.img_campus_arts
        "06", "07" -> R.drawable.img_campus_business
        else -> R.drawable.img_campus_comprehensive
    }

    /**
     * A type of "2" (after trimming) always gives the vocational image, whatever the nature code.
     * Every other type takes its image from natureArt.
     */
    fun campusArt(nature: String, type: String): Int {
        return if (type.trim() == "2") R.drawable.img_campus_vocational
        else natureArt(nature)
    }

    /** 主图（专科为高职图）+ 性质图或综合图，去重 */
    fun campusArtList(nature: String, type: String): List<Int> {
        val primary = campusArt(nature, type)
        // For vocational schools the second image is the nature image. For all others it is the
        // comprehensive image. Either is dropped when it equals the first. Example: nature "3",
        // type "1" gives [normal, comprehensive], while nature "", type "1" gives only
        // [comprehensive].
        val secondary = if (type.trim() == "2") {
            natureArt(nature).takeIf { it != primary }
        } else {
            R.drawable.img_campus_comprehensive.takeIf { it != primary }
        }
        return listOfNotNull(primary, secondary)
    }

    /**
     * 图册：优先接口返回的校园图 URL；一张可用 URL 都没有时，才用 [campusArtList] 的共用插画。
     */
    fun campusGallery(
        seed: String,
        count: Int = 4,
        explicit: String = "",
        extras: List<String> = emptyList(),
        nature: String = "",
        type: String = "",
    ): List<Any> {
        // The first pass uses URLs with no fallbacks. Only when no URL survives filtering does the
        // second pass use drawables alone, so a campus gallery never mixes URLs with
        // illustrations.
        val urls = mergeGallery(listOf(explicit) + extras, emptyList(), count)
        if (urls.isNotEmpty()) return urls
        return mergeGallery(emptyList(), campusArtList(nature, type), count)
    }

    /**
     * 空地址、SVG、占位图以及学校简介路径下的图片视为不适合作封面的资源。
     */
    fun isCollageOrWeakCover(url: String?): Boolean {
        // A null value counts as weak. Lowercasing makes the checks case-insensitive, so ".SVG" is
        // also caught.
        val u = url?.trim()?.lowercase() ?: return true
        if (u.isEmpty()) return true
        val weakPath = u.endsWith(".svg") ||
            u.contains("placeholder") ||
            u.contains("/school/intro/") ||
            u.contains("/upload/school/intro/")
        return weakPath
    }
    // endregion

    // region 专业卡片配图

    /**
     * 大类共用插画（非真实专业照）。
     */
    fun majorArt(category: String): Int = when (categoryCode(category)) {
        "08" -> R.drawable.img_campus_tech          // 工学
        "07" -> R.drawable.img_campus_tech          // 理学
        "02", "03", "11" -> R.drawable.img_campus_business
        "10" -> R.drawable.img_campus_medical
        "04" -> R.drawable.img_campus_normal
        "09" -> R.drawable.img_campus_agri
        "12" -> R.drawable.img_campus_arts
        else -> R.drawable.img_campus_comprehensive
    }

    /**
     * 专业图册：优先接口 URL；不足 count 张时补本地共用大类插画。
     */
    fun majorGallery(
        seed: String,
        count: Int = 4,
        explicit: String = "",
        extras: List<String> = emptyList(),
        category: String = "",
    ): List<Any> {
        // Unlike campusGallery, this gallery mixes URLs and illustrations in one list. Example:
        // one valid URL with count 4 gives the URL, the category art and the comprehensive art,
        // three items in total.
        val u = majorArt(category)
        val fallbacks = buildList {
            add(u)
            if (u != R.drawable.img_campus_comprehensive) add(R.drawable.img_campus_comprehensive)
        }
        return mergeGallery(listOf(explicit) + extras, fallbacks, count)
    }
    // endregion

    // region 中小学卡片图册

    fun k12Gallery(
        stage: K12Stage,
        seed: String,
        count: Int = 4,
        extras: List<String> = emptyList(),
    ): List<Any> {
        // The when is exhaustive over K12Stage, so adding an enum value will not compile until it
        // is mapped here.
        val code = when (stage) {
            K12Stage.KINDERGARTEN -> "kg"
            K12Stage.PRIMARY -> "primary"
            K12Stage.JUNIOR -> "junior"
            K12Stage.SENIOR -> "senior"
        }
        val u1 = heroForStage(code)
        val u2 = stageTile(code)
        val pool = listOf(u1, u2)
        // The parity of the seed's hash decides whether the hero or the tile leads. Different
        // seeds vary the order, but the same seed always gives the same one. `and 1` yields 1 for
        // odd negative hashes as well.
        val fallbacks = if ((seed.hashCode() and 1) == 1) pool.reversed() else pool
        return mergeGallery(extras, fallbacks, count)
    }
    // endregion

    private fun discRes(code: String): Int =
        if (ThemeColorState.palette.isDark) discResDark(code) else discResLight(code)

    /**
     * The dark and light tables share the same keys. Codes not listed get ic_catalog_major, which
     * disciplineIcon treats as its "no specific match" value.
     */
    private fun discResDark(code: String): Int = when (code) {
        "01" -> R.drawable.ic_disc_01_dark
        "02" -> R.drawable.ic_disc_02_dark
        "03" -> R.drawable.ic_disc_03_dark
        "04" -> R.drawable.ic_disc_04_dark
        "05" -> R.drawable.ic_disc_05_dark
        "06" -> R.drawable.ic_disc_06_dark
        "07" -> R.drawable.ic_disc_07_dark
        "08" -> R.drawable.ic_disc_08_dark
        "09" -> R.drawable.ic_disc_09_dark
        "10" -> R.drawable.ic_disc_10_dark
        "11" -> R.drawable.ic_disc_11_dark
        "12" -> R.drawable.ic_disc_12_dark
        "13" -> R.drawable.ic_disc_13_dark
        "14" -> R.drawable.ic_disc_14_dark
        "transport" -> R.drawable.ic_disc_transport_dark
        "build" -> R.drawable.ic_disc_build_dark
        "it" -> R.drawable.ic_disc_it_dark
        else -> R.drawable.ic_catalog_major
    }

    private fun discResLight(code: String): Int = when (code) {
        "01" -> R.drawable.ic_disc_01
        "02" -> R.drawable.ic_disc_02
        "03" -> R.drawable.ic_disc_03
        "04" -> R.drawable.ic_disc_04
        "05" -> R.drawable.ic_disc_05
        "06" -> R.drawable.ic_disc_06
        "07" -> R.drawable.ic_disc_07
        "08" -> R.drawable.ic_disc_08
        "09" -> R.drawable.ic_disc_09
        "10" -> R.drawable.ic_disc_10
        "11" -> R.drawable.ic_disc_11
        "12" -> R.drawable.ic_disc_12
        "13" -> R.drawable.ic_disc_13
        "14" -> R.drawable.ic_disc_14
        "transport" -> R.drawable.ic_disc_transport
        "build" -> R.drawable.ic_disc_build
        "it" -> R.drawable.ic_disc_it
        else -> R.drawable.ic_catalog_major
    }

    private fun mergeGallery(urls: List<String>, fallbacks: List<Int>, count: Int): List<Any> {
        val out = ArrayList<Any>()
        val seen = HashSet<String>()
        for (raw in urls) {
            val s = raw.trim()
            // Non-raster entries are skipped before the duplicate check. Duplicates are compared
            // on the trimmed string.
            if (!isRasterUrl(s)) continue
            if (seen.add(s)) out += s
        }
        for (fb in fallbacks) {
            // Boxed Int equality keeps a drawable id from being added twice, for example when it
            // is both the category art and the comprehensive art.
            if (fb !in out) out += fb
        }
        // A count of zero or below still allows one item. An input with no usable URL and no
        // fallbacks returns an empty list.
        return out.take(count.coerceAtLeast(1))
    }

    fun isRasterUrl(url: String?): Boolean {
        val s = url?.trim() ?: return false
        if (!s.startsWith("https://") && !s.startsWith("http://")) return false
        val path = s.substringBefore('#').substringBefore('?').lowercase()
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") ||
            path.endsWith(".webp") || path.endsWith(".gif")
    }

    /**
     * Keys are read in this fixed order and their results are concatenated without removing
     * duplicates; mergeGallery removes them later. The final filter keeps raster URLs only.
     */
    fun explicitImageList(detail: JSONObject?): List<String> {
        if (detail == null) return emptyList()
        val out = ArrayList<String>()
        for (key in listOf("images", "imageUrls", "campusImages", "gallery", "photoList", "covers", "imageList")) {
            out += imageStrings(detail.opt(key))
        }
        return out.filter { isRasterUrl(it) }
    }

    /**
     * Accepts either a single string or an array. Array items may be strings or objects, and any
     * other item type is ignored. At this stage only an "http" prefix is required; the raster test
     * comes later.
     */
    private fun imageStrings(raw: Any?): List<String> = when (raw) {
        is JSONArray -> buildList {
            for (i in 0 until raw.length()) {
                val item = raw.opt(i)
                when (item) {
                    is String -> if (item.startsWith("http")) add(item)
                    is JSONObject -> {
                        // optString returns "" for missing fields, which fails the prefix test.
                        // The first listed field that holds an http value wins.
                        val u = listOf("imageUrl", "url", "coverUrl", "campusUrl", "src")
                            .map { item.optString(it) }
                            .firstOrNull { it.startsWith("http") }
                        if (u != null) add(u)
                    }
                }
            }
        }
        is String -> if (raw.startsWith("http")) listOf(raw) else emptyList()
        else -> emptyList()
    }

    fun natureCode(raw: String): String = twoDigit(raw)

    /**
     * Unknown codes fall back to the trimmed raw text. For example, "1" becomes "01" and maps to
     * 综合类, while "99" stays "99".
     */
    fun natureLabel(raw: String): String {
        val code = twoDigit(raw)
        return natureNames[code] ?: raw.trim()
    }

    fun typeLabel(raw: String): String {
        return when (raw.trim()) {
            "1" -> "本科"
            "2" -> "专科（高职）"
            else -> raw.trim()
        }
    }

    /**
     * Type "2" returns the vocational label straight away and ignores the level. Other unmatched
     * levels are echoed back trimmed.
     */
    fun levelLabel(raw: String, type: String = "1"): String {
        if (type.trim() == "2") return "高职（专科）"
        return when (raw.trim()) {
            "3" -> "985/双一流"
            "2" -> "211"
            "1" -> "普通本科"
            else -> raw.trim()
        }
    }

    /**
     * True only for a non-vocational type whose level is "2" or "3".
     */
    fun isPrestige(level: String, type: String = "1"): Boolean =
        type.trim() != "2" && (level.trim() == "3" || level.trim() == "2")

    /**
     * Pads first, then keeps two characters. For example, "8" becomes "08", "0809" becomes "08",
     * and "" stays "".
     */
    fun categoryCode(raw: String): String {
        val c = twoDigit(raw)
        return c.take(2)
    }

    /**
     * Codes not in the table give an empty string rather than the raw input.
     */
    fun categoryName(dataCat: String): String =
        dataCategoryNames[categoryCode(dataCat)].orEmpty()

    /**
     * Tries the padded whole value first, then its first two characters, and otherwise returns the
     * text unchanged. For example, "0809" misses as a whole but "08" gives 工学, and "工学" itself
     * comes back as is.
     */
    fun majorCategoryLabel(raw: String): String {
        val source = raw.trim()
        if (source.isEmpty()) return ""
        return dataCategoryNames[twoDigit(source)]
            ?: dataCategoryNames[source.take(2)]
            ?: source
    }

    /**
     * Shifts three data codes onto the official numbering: 11 becomes 12, 12 becomes 13, and 13
     * becomes 11. Every other code is unchanged.
     */
    fun officialCategory(dataCat: String): String = when (categoryCode(dataCat)) {
        "11" -> "12"
        "12" -> "13"
        "13" -> "11"
        else -> categoryCode(dataCat)
    }

    /**
     * The code's two-digit prefix must equal the official form of its data category. Example:
     * "120203K" with dataCat "11" gives official "12", which matches, so the code is returned. The
     * same code with dataCat "12" gives official "13", so the result is "".
     */
    fun validMajorCode(code: String, dataCat: String): String {
        val trimmed = code.trim()
        if (!majorCodeRegex.matches(trimmed)) return ""
        val category = categoryCode(dataCat)
        if (category !in dataCategoryNames) return ""
        return if (trimmed.take(2) == officialCategory(category)) trimmed else ""
    }

    /**
     * Resolves an icon in five steps: exact first-level name, vocational substring, numeric
     * prefix, generic substring, then the generic icon. For example, "电子与信息大类" misses l1Exact but
     * contains "电子与信息", giving "it".
     */
    fun disciplineIcon(code: String?, name: String?): Int {
        val studio = name?.trim().orEmpty()
        if (studio.isNotEmpty()) {
            l1Exact[studio]?.let { return discRes(it) }
            vocationalKeys.firstOrNull { studio.contains(it.first) }?.let { return discRes(it.second) }
        }
        val digits = code?.trim().orEmpty()
        if (digits.length >= 2 && digits[0].isDigit() && digits[1].isDigit()) {
            // A prefix that discRes does not know, such as "99", resolves to the generic icon and
            // is skipped so the name-based groups still get a try.
            discRes(digits.take(2)).takeIf { it != R.drawable.ic_catalog_major }?.let { return it }
        }
        if (studio.isNotEmpty()) {
            genericKeys.firstOrNull { (keys, _) -> keys.any(studio::contains) }?.let { return discRes(it.second) }
        }
        return R.drawable.ic_catalog_major
    }

    /**
     * Returns null for a blank or unlisted name. Only the exact system "graduate" picks the
     * graduate table; the pair's first id is used in light theme and the second in dark.
     */
    fun majorClassIcon(system: String?, name: String?): Int? {
        val value = name?.trim().orEmpty()
        if (value.isEmpty()) return null
        val icons = if (system == "graduate") MajorClassIcons.graduate else MajorClassIcons.undergrad
        val pair = icons[value] ?: return null
        return if (ThemeColorState.palette.isDark) pair.second else pair.first
    }

    /**
     * For engineering ("08"), the name can narrow the icon to it, build or transport. Other known
     * categories go through officialCategory, and unknown ones fall back to disciplineIcon using
     * the name only. Example: "8" with "软件工程" gives it, and "11" with "会计学" gives the icon for
     * "12".
     */
    fun majorIcon(dataCat: String, name: String): Int {
        val code = categoryCode(dataCat)
        if (code in dataCategoryNames) {
            if (code == "08") {
                val professional = name.trim()
                when {
                    listOf("计算机", "软件", "信息", "电子", "通信", "数据", "智能", "网络", "物联网")
                        .any(professional::contains) -> return discRes("it")
                    listOf("建筑", "土木", "水利", "给排水", "城乡规划")
                        .any(professional::contains) -> return discRes("build")
                    listOf("交通", "车辆", "航空", "飞行", "船舶", "铁道", "轨道")
                        .any(professional::contains) -> return discRes("transport")
                }
            }
            return discRes(officialCategory(code))
        }
        return disciplineIcon(null, name)
    }

    /**
     * Codes not listed, such as 09, 14 or blank, get the last colour.
     */
    fun majorTint(category: String): Color = when (categoryCode(category)) {
        "01", "05", "06" -> Color(0xFF2563EB)
        "02", "11" -> Color(0xFFF59E0B)
        "03", "04", "12", "13" -> Color(0xFF1E3A8A)
        "07", "08" -> Color(0xFF0EA5E9)
        "10" -> Color(0xFFEF4444)
        else -> Color(0xFF14B8A6)
    }

    /**
     * Within medicine (10), names containing 护理 or 药 get 理学学士 instead of 医学学士.
     */
    fun defaultDegree(category: String, name: String): String = when (categoryCode(category)) {
        "01" -> "哲学学士"
        "02" -> "经济学学士"
        "03" -> "法学学士"
        "04" -> "教育学学士"
        "05" -> "文学学士"
        "06" -> "历史学学士"
        "07" -> "理学学士"
        "08" -> "工学学士"
        "09" -> "农学学士"
        "10" -> if (name.contains("护理") || name.contains("药")) "理学学士" else "医学学士"
        "11" -> "管理学学士"
        "12" -> "艺术学学士"
        "13" -> "军事学学士"
        else -> "学士学位"
    }

    /**
     * Five years applies to a medical-category name containing any listed term, such as ("10",
     * "临床医学"), or to the exact names 建筑学 and 城乡规划 in any category. Everything else gets four.
     */
    fun defaultYears(category: String, name: String): Int =
        if (categoryCode(category) == "10" && fiveYearMedical.any { name.contains(it) }) 5
        else if (name == "建筑学" || name == "城乡规划") 5
        else 4

    /**
     * A name containing 预防 overrides the category-based course list.
     */
    fun defaultCourses(category: String, name: String): List<String> {
        if (name.contains("预防")) {
            return listOf(
                "人体解剖学", "生理学", "流行病学", "卫生统计学", "环境卫生学", "营养与食品卫生学",
            )
        }
        return when (categoryCode(category)) {
            "08" -> listOf("高等数学", "大学物理", "工程制图", "电路基础", "专业核心课", "毕业设计")
            "02", "11" -> listOf("微观经济学", "宏观经济学", "管理学原理", "会计学", "统计学")
            "07" -> listOf("高等数学", "线性代数", "概率统计", "专业实验", "科研训练")
            "10" -> listOf("人体解剖学", "生理学", "生物化学", "病理学", "药理学", "诊断学")
            else -> listOf("专业导论", "学科基础课", "专业核心课", "实践实训", "毕业设计/论文")
        }
    }

    /**
     * The 预防 check likewise comes before the category lookup. Codes 02 and 11 share the same
     * career list.
     */
    fun defaultCareers(category: String, name: String): List<String> {
        if (name.contains("预防")) {
            return listOf("疾病预防控制中心", "卫生监督机构", "医院公卫科", "社区卫生服务", "健康管理与检测")
        }
        return when (categoryCode(category)) {
            "08" -> listOf("科技与制造企业", "研发与工程岗位", "互联网与软件", "设计院所", "继续深造")
            "02" -> listOf("金融与咨询", "企事业单位", "互联网运营", "公务员与事业单位", "继续深造")
            "10" -> listOf("医疗机构", "疾控与公卫", "医药企业", "科研与高校", "健康产业")
            "11" -> listOf("金融与咨询", "企事业单位", "互联网运营", "公务员与事业单位", "继续深造")
            else -> listOf("企事业单位", "相关行业技术岗位", "公务员与事业单位", "继续深造")
        }
    }

    /**
     * Matched by substring, so "临床" covers any name containing it.
     */
    private val fiveYearMedical = listOf(
        "临床", "口腔医学", "中医", "中西医", "麻醉学",
        "医学影像学", "儿科学", "精神医学", "眼视光医学", "放射医学", "预防医学", "针灸", "推拿",
    )

    /**
     * Only a single digit is padded: "3" becomes "03", " 12 " becomes "12", and "A" stays "A".
     */
    private fun twoDigit(raw: String): String {
        val trimmed = raw.trim()
        return if (trimmed.length == 1 && trimmed[0].isDigit()) "0$trimmed" else trimmed
    }
}
