/*
 * Serves reference lists of K-12 schools by stage and city from three sources: a built-in catalog,
 * lists parsed from a JSON string, and generated sample schools for cities that have neither.
 * `loadJsonFromAssets` replaces two volatile caches, one for schools and one for district names.
 * `schools()` and `districts()` read those caches on every call, so their results depend on
 * whether a load has already run. `schools()` normalises the city name, joins catalog and JSON
 * entries by name, filters by district if one is given, and passes the list to `applyTags`.
 * `applyTags` labels each school by its list position and a per-stage score check. `merge`
 * combines a remote list with a local one and ends with the same tagging step.
 */
package com.dalrovel.student.ui.journey

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** 中小学参考目录：内置学校、资源 JSON 数据与兜底生成的示例学校。 */
object K12SchoolDirectory {

    @Volatile
    private var cachedJson: Map<K12Stage, Map<String, List<K12SchoolItem>>> = emptyMap()
    /**
     * District names per city key, taken from the JSON "districtsByCity" object. `districts()`
     * uses these before it falls back to districts derived from school entries.
     */
    @Volatile
    private var cachedDistricts: Map<String, List<String>> = emptyMap()

    /** 按学段、城市整理的内置学校列表。 */
    private val catalog: Map<K12Stage, Map<String, List<K12SchoolItem>>> by lazy {
        // Built once, on the first `schools()` call that reads it. Keys are city names without the
        // suffixes that `schools()` strips. A stage or city missing here falls through to JSON
        // data or to generated schools.
        mapOf(
            K12Stage.KINDERGARTEN to mapOf(
                "海口" to listOf(
                    item(K12Stage.KINDERGARTEN, "海南", "海口", "海南省机关幼儿园", "美兰区", "公办", "省级示范", "科学探究", "海南省机关幼儿园是海口热门公办园，课程注重科学探究与习惯养成，师资相对稳定。"),
                    item(K12Stage.KINDERGARTEN, "海南", "海口", "海口市机关幼儿园", "龙华区", "公办", "省级示范", "体智能", "海口市机关幼儿园户外场地充足，体智能与安全管理制度完善。"),
                    item(K12Stage.KINDERGARTEN, "海南", "海口", "海口市第一幼儿园", "美兰区", "公办", "示范", "艺术美育", "海口一幼强调艺术美育与语言表达，家园共育活跃。"),
                    item(K12Stage.KINDERGARTEN, "海南", "海口", "海口市实验幼儿园", "秀英区", "公办", "示范", "游戏化课程", "实验幼儿园以游戏化课程为主，注重生活自理与社会交往。")
                ),
                "北京" to listOf(
                    item(K12Stage.KINDERGARTEN, "北京", "北京", "北京市第五幼儿园", "东城区", "公办", "市级示范", "游戏化课程", "北京五幼坚持游戏为基本活动，家园共育机制成熟。"),
                    item(K12Stage.KINDERGARTEN, "北京", "北京", "清华大学附属幼儿园", "海淀区", "公办", "市级示范", "科学启蒙", "清华附幼依托高校资源，强调科学启蒙与探究学习。")
                ),
                "上海" to listOf(
                    item(K12Stage.KINDERGARTEN, "上海", "上海", "上海市实验幼儿园", "黄浦区", "公办", "市级示范", "课程研究", "上海实验幼儿园以课程研究见长，个别化支持完善。"),
                    item(K12Stage.KINDERGARTEN, "上海", "上海", "华东师范大学附属幼儿园", "普陀区", "公办", "示范", "科学阅读", "华师大附幼融合高校理念，重视科学与阅读启蒙。")
                ),
                "广州" to listOf(
                    item(K12Stage.KINDERGARTEN, "广东", "广州", "广州市第一幼儿园", "越秀区", "公办", "省级示范", "全面发展", "广州一幼历史悠久，习惯养成与全面发展口碑佳。"),
                    item(K12Stage.KINDERGARTEN, "广东", "广州", "华南师范大学附属幼儿园", "天河区", "公办", "省级示范", "科学探究", "华师附幼科学探究与教师培训优势明显。")
                ),
                "深圳" to listOf(
                    item(K12Stage.KINDERGARTEN, "广东", "深圳", "深圳市机关第二幼儿园", "福田区", "公办", "省级示范", "双语启蒙", "机关二幼管理规范，兼顾双语启蒙与户外运动。"),
                    item(K12Stage.KINDERGARTEN, "广东", "深圳", "南山区机关幼儿园", "南山区", "公办", "省级示范", "家园共育", "南山机关幼儿园注重家园共育与安全制度。")
                ),
                "杭州" to listOf(
                    item(K12Stage.KINDERGARTEN, "浙江", "杭州", "浙江省省级机关武林幼儿园", "拱墅区", "公办", "省级示范", "艺术美育", "武林幼儿园艺术美育与生活化课程见长。"),
                    item(K12Stage.KINDERGARTEN, "浙江", "杭州", "杭州市胜利幼儿园", "上城区", "公办", "省级示范", "阅读素养", "胜利幼儿园重视阅读素养与游戏课程。")
                ),
                "成都" to listOf(
                    item(K12Stage.KINDERGARTEN, "四川", "成都", "成都市级机关第一幼儿园", "青羊区", "公办", "省级示范", "游戏课程", "市级机关一幼游戏课程与师资培训成熟。"),
                    item(K12Stage.KINDERGARTEN, "四川", "成都", "四川师范大学附属实验幼儿园", "锦江区", "公办", "示范", "科学阅读", "川师附幼重视科学与阅读启蒙。")
                )
            ),
            K12Stage.PRIMARY to mapOf(
                "海口" to listOf(
                    item(K12Stage.PRIMARY, "海南", "海口", "海口市第九小学", "美兰区", "公办", "省一级", "全面发展", "海口九小办学质量稳定，课后服务口碑较好。"),
                    item(K12Stage.PRIMARY, "海南", "海口", "海南师范大学附属小学", "琼山区", "公办", "省一级", "教研引领", "海师附小依托高校教研资源，课程与教师发展有保障。"),
                    item(K12Stage.PRIMARY, "海南", "海口", "海口市第一小学", "龙华区", "公办", "省一级", "传统文化", "海口一小历史悠久，重视基础学力与传统文化。"),
                    item(K12Stage.PRIMARY, "海南", "海口", "海口市英才小学", "秀英区", "公办", "省一级", "科技教育", "英才小学科技与社团活动活跃。")
                ),
                "北京" to listOf(
                    item(K12Stage.PRIMARY, "北京", "北京", "北京市第二实验小学", "西城区", "公办", "市重点", "阅读素养", "北京二实小以爱的教育与阅读素养闻名。"),
                    item(K12Stage.PRIMARY, "北京", "北京", "中关村第一小学", "海淀区", "公办", "市重点", "科技教育", "中关村一小科技教育与信息化特色突出。")
                ),
                "上海" to listOf(
                    item(K12Stage.PRIMARY, "上海", "上海", "上海市实验小学", "黄浦区", "公办", "市实验", "课程整合", "上海实验小学课程整合能力强，教研氛围浓。"),
                    item(K12Stage.PRIMARY, "上海", "上海", "世界外国语小学", "徐汇区", "民办", "特色", "双语教学", "世外小学双语与国际理解教育特色鲜明。")
                ),
                "广州" to listOf(
                    item(K12Stage.PRIMARY, "广东", "广州", "华南师范大学附属小学", "天河区", "公办", "省一级", "科学教育", "华师附小科学教育与师资培训优势明显。"),
                    item(K12Stage.PRIMARY, "广东", "广州", "广州市东风东路小学", "越秀区", "公办", "省一级", "全面发展", "东风东路小学全面发展与家校共育口碑佳。")
                ),
                "深圳" to listOf(
                    item(K12Stage.PRIMARY, "广东", "深圳", "深圳市实验学校小学部", "福田区", "公办", "省一级", "创新教育", "深圳实验小学部课程体系完善，创新教育突出。"),
                    item(K12Stage.PRIMARY, "广东", "深圳", "南山外国语学校（集团）高新小学", "南山区", "公办", "省一级", "外语特色", "南外高新小学外语与国际理解教育突出。")
                ),
                "杭州" to listOf(
                    item(K12Stage.PRIMARY, "浙江", "杭州", "杭州市学军小学", "西湖区", "公办", "省示范", "综合素养", "学军小学综合素养教育扎实，社团丰富。"),
                    item(K12Stage.PRIMARY, "浙江", "杭州", "杭州市胜利小学", "上城区", "公办", "省示范", "阅读素养", "胜利小学阅读与传统文化教育有特色。")
                ),
                "成都" to listOf(
                    item(K12Stage.PRIMARY, "四川", "成都", "成都市实验小学", "青羊区", "公办", "省一级", "课程改革", "成都市实验小学课程改革领先，师资强。"),
                    item(K12Stage.PRIMARY, "四川", "成都", "四川师范大学附属实验小学", "锦江区", "公办", "省一级", "科学教育", "川师附小科学教育与教研氛围好。")
                )
            ),
            K12Stage.JUNIOR to mapOf(
                "海口" to listOf(
                    item(K12Stage.JUNIOR, "海南", "海口", "海南中学初中", "美兰区", "公办重点", "省重点", "综合素养", "海南中学初中部综合素养与师资优势明显。"),
                    item(K12Stage.JUNIOR, "海南", "海口", "华侨中学初中", "琼山区", "公办", "省一级", "稳妥出口", "华侨中学初中部办学稳定，中考出口口碑好。"),
                    item(K12Stage.JUNIOR, "海南", "海口", "实验中学", "龙华区", "公办", "省一级", "均衡发展", "实验中学注重均衡发展，管理相对规范。"),
                    item(K12Stage.JUNIOR, "海南", "海口", "农垦中学", "秀英区", "公办", "省一级", "保底志愿", "农垦中学可作为保底参考，关注当年划片。")
                ),
                "北京" to listOf(
                    item(K12Stage.JUNIOR, "北京", "北京", "北京四中", "西城区", "公办重点", "市重点", "学术素养", "北京四中初中部学术氛围浓，师资优质。"),
                    item(K12Stage.JUNIOR, "北京", "北京", "人大附中初中部", "海淀区", "公办重点", "市重点", "竞赛科创", "人大附中初中部竞赛与科创资源丰富。")
                ),
                "深圳" to listOf(
                    item(K12Stage.JUNIOR, "广东", "深圳", "深中初中部", "福田区", "公办重点", "省一级", "学术素养", "深圳中学初中部学术与社团资源优质。"),
                    item(K12Stage.JUNIOR, "广东", "深圳", "深圳实验中学", "福田区", "公办", "省一级", "均衡发展", "深圳实验中学均衡发展，课程体系完善。")
                ),
                "杭州" to listOf(
                    item(K12Stage.JUNIOR, "浙江", "杭州", "建兰中学", "上城区", "公办重点", "省示范", "综合素养", "建兰中学综合素养与师资口碑佳。"),
                    item(K12Stage.JUNIOR, "浙江", "杭州", "文澜中学", "余杭区", "公办", "省示范", "学术素养", "文澜中学学术氛围浓，中考出口稳定。")
                ),
                "成都" to listOf(
                    item(K12Stage.JUNIOR, "四川", "成都", "七中育才", "武侯区", "公办重点", "省一级", "竞赛培优", "七中育才竞赛与培优体系成熟。"),
                    item(K12Stage.JUNIOR, "四川", "成都", "石室联合", "青羊区", "公办", "省一级", "均衡发展", "石室联合办学稳定，适合稳妥志愿。")
                )
            ),
            K12Stage.SENIOR to mapOf(
                "海口" to listOf(
                    item(K12Stage.SENIOR, "海南", "海口", "海南中学", "美兰区", "公办重点", "省重点", "综合素养", "海南中学是海南顶尖高中，升学出口领先。"),
                    item(K12Stage.SENIOR, "海南", "海口", "华侨中学", "琼山区", "公办重点", "省重点", "稳妥出口", "华侨中学办学稳定，本科出口口碑好。"),
                    item(K12Stage.SENIOR, "海南", "海口", "实验中学", "龙华区", "公办", "省一级", "均衡发展", "实验中学可作为冲稳保中的稳/保档参考。"),
                    item(K12Stage.SENIOR, "海南", "海口", "农垦中学", "秀英区", "公办", "省一级", "保底志愿", "农垦中学适合作为保底参考。")
                ),
                "北京" to listOf(
                    item(K12Stage.SENIOR, "北京", "北京", "中国人民大学附属中学", "海淀区", "公办重点", "市重点", "竞赛科创", "人大附中竞赛、科创与升学出口全国领先。", "https://www.rdfz.cn"),
                    item(K12Stage.SENIOR, "北京", "北京", "北京市第四中学", "西城区", "公办重点", "市重点", "人文科学", "北京四中人文与科学并重，校风严谨。")
                ),
                "上海" to listOf(
                    item(K12Stage.SENIOR, "上海", "上海", "上海中学", "徐汇区", "公办重点", "市实验", "学术素养", "上海中学学术要求高，课程挑战性强。"),
                    item(K12Stage.SENIOR, "上海", "上海", "华东师范大学第二附属中学", "浦东新区", "公办重点", "市实验", "竞赛科创", "华师大二附中竞赛与科创优势突出。")
                ),
                "深圳" to listOf(
                    item(K12Stage.SENIOR, "广东", "深圳", "深圳中学", "罗湖区", "公办重点", "省一级", "学术素养", "深圳中学学术与社团氛围活跃，出口优秀。", "https://www.shenzhong.net"),
                    item(K12Stage.SENIOR, "广东", "深圳", "深圳实验学校", "福田区", "公办重点", "省一级", "均衡发展", "深圳实验学校课程体系完善。")
                ),
                "杭州" to listOf(
                    item(K12Stage.SENIOR, "浙江", "杭州", "杭州第二中学", "滨江区", "公办重点", "省一级", "竞赛科创", "杭二中竞赛与科创资源强。"),
                    item(K12Stage.SENIOR, "浙江", "杭州", "杭州学军中学", "西湖区", "公办重点", "省一级", "学术素养", "学军中学学术素养与管理口碑佳。")
                ),
                "成都" to listOf(
                    item(K12Stage.SENIOR, "四川", "成都", "成都七中", "武侯区", "公办重点", "省一级", "竞赛科创", "成都七中竞赛与升学出口全国知名。"),
                    item(K12Stage.SENIOR, "四川", "成都", "石室中学", "青羊区", "公办重点", "省一级", "人文科学", "石室中学人文与科学并重。")
                )
            )
        )
    }

    /**
     * Takes province, city and name in a different order from the `K12SchoolItem` fields. The
     * admission guide is the stage checklist followed by one extra line giving the school and
     * city. `web` defaults to an empty string.
     */
    private fun item(
        stage: K12Stage,
        province: String,
        city: String,
        name: String,
        district: String,
        nature: String,
        level: String,
        feature: String,
        intro: String,
        web: String = ""
    ) = K12SchoolItem(
        stage = stage,
        name = name,
        province = province,
        city = city,
        district = district,
        nature = nature,
        level = level,
        features = feature,
        introduction = intro,
        admissionGuide = stageGuide(stage) + "\n学校：$name · $city",
        website = web
    )

    /**
     * The JSON is parsed in full first, so a malformed string throws from the `JSONObject`
     * constructor before either cache changes. A well-formed document that lacks "stages" or
     * "districtsByCity" replaces the matching cache with an empty map.
     */
    @Throws(JSONException::class)
    fun loadJsonFromAssets(json: String) {
        val root = JSONObject(json)
        cachedJson = parseCatalogJson(root)
        cachedDistricts = parseDistricts(root)
    }

    fun districts(city: String): List<String> {
        // `replace` removes every occurrence of each suffix, not only a trailing one; for example
        // "海口市" becomes "海口".
        val key = city.replace("市", "").replace("地区", "").replace("自治州", "")
        (cachedDistricts[key] ?: cachedDistricts[city])?.takeIf { it.isNotEmpty() }?.let { return it }
        // Derives districts from the primary-stage schools, whether they come from the catalog,
        // the JSON or the generated list. A city with no data therefore yields only "市区", since
        // every generated school uses that district.
        return schools(K12Stage.PRIMARY, city).map { it.district }.filter { it.isNotBlank() }.distinct().sorted()
    }

    /** 联网学校与内置学校合并：同名优先联网数据，空缺字段用内置数据补全，再追加联网结果中没有的内置学校。 */
    fun merge(remote: List<K12SchoolItem>, local: List<K12SchoolItem>, scoreText: String): List<K12SchoolItem> {
        // If two local items share a name, `associateBy` keeps the last one.
        val localByName = local.associateBy { it.name }
        // Each remote item keeps its own values. Only blank fields, short texts or a non-positive
        // score are filled from the local item with the same name. Remote items with no local
        // match pass through unchanged.
        val merged = remote.map { r ->
            val l = localByName[r.name] ?: return@map r
            r.copy(
                province = r.province.ifBlank { l.province },
                district = r.district.ifBlank { l.district },
                nature = r.nature.ifBlank { l.nature },
                level = r.level.ifBlank { l.level },
                features = r.features.ifBlank { l.features },
                introduction = if (r.introduction.length >= 40) r.introduction else l.introduction,
                admissionGuide = if (r.admissionGuide.length >= 20) r.admissionGuide else l.admissionGuide,
                website = r.website.ifBlank { l.website },
                schoolId = r.schoolId.ifBlank { l.schoolId },
                overallScore = r.overallScore.takeIf { it > 0 } ?: l.overallScore,
                abilitySummary = r.abilitySummary.ifBlank { l.abilitySummary },
                analysisReport = r.analysisReport.ifBlank { l.analysisReport }
            )
        }.toMutableList()
        // `merged` has one entry per remote item, so it is empty only when `remote` is empty. In
        // that case the local list alone is tagged, with the stage taken from its first item, or
        // JUNIOR if it is also empty (giving an empty result).
        if (merged.isEmpty()) return applyTags(local, local.firstOrNull()?.stage ?: K12Stage.JUNIOR, scoreText)
        val names = merged.map { it.name }.toSet()
        // Local-only schools are appended after every remote school, so remote entries hold the
        // first positions and get the 冲 tag.
        local.filter { it.name !in names }.forEach { merged += it }
        // `remote` is non-empty at this point, so the stage always comes from its first entry.
        val stage = remote.firstOrNull()?.stage ?: local.first().stage
        return applyTags(merged, stage, scoreText)
    }

    /** 按分数判断是否分档较宽，再依列表顺序给学校打上冲/稳/保标签。 */
    fun applyTags(items: List<K12SchoolItem>, stage: K12Stage, scoreText: String): List<K12SchoolItem> {
        // Blank or unparsable text becomes 0.0. That fails every check below, including the
        // KINDERGARTEN range 3.0..6.0, so the non-moderate tagging applies.
        val score = scoreText.toDoubleOrNull() ?: 0.0
        // KINDERGARTEN uses a closed range; the other stages use an inclusive lower bound.
        val moderate = when (stage) {
            K12Stage.KINDERGARTEN -> score in 3.0..6.0
            K12Stage.PRIMARY -> score >= 90
            K12Stage.JUNIOR -> score >= 270
            K12Stage.SENIOR -> score >= 620
        }
        // Tags depend only on position. When moderate, five items get 冲, 稳, 稳, 保, 保. Otherwise
        // five items get 冲, 冲, 稳, 稳, 保.
        return items.mapIndexed { index, s ->
            val tag = when {
                moderate && index == 0 -> "冲"
                moderate && index <= 2 -> "稳"
                moderate -> "保"
                // This check comes before the last-index check, so in the non-moderate case a list
                // of one or two items gets only 冲. 保 appears only from three items up.
                index <= 1 -> "冲"
                index == items.lastIndex -> "保"
                else -> "稳"
            }
            // `copy` returns new items and leaves the input list unchanged.
            s.copy(tag = tag)
        }
    }

    /**
     * Values that are not arrays are skipped and blank strings are dropped. A city whose array
     * holds only blanks maps to an empty list, which `districts()` treats as absent.
     */
    private fun parseDistricts(root: JSONObject): Map<String, List<String>> {
        val node = root.optJSONObject("districtsByCity") ?: return emptyMap()
        val out = mutableMapOf<String, List<String>>()
        val keys = node.keys()
        while (keys.hasNext()) {
            val city = keys.next()
            val arr: JSONArray = node.optJSONArray(city) ?: continue
            out[city] = buildList {
                for (i in 0 until arr.length()) {
                    arr.optString(i).takeIf { it.isNotBlank() }?.let { add(it) }
                }
            }
        }
        return out
    }

    /**
     * Loops over the enum and looks up each stage's key under "stages", so JSON keys that match no
     * stage are ignored. City keys are stored unnormalised; `schools()` finds them by normalised
     * key or by raw name.
     */
    private fun parseCatalogJson(root: JSONObject): Map<K12Stage, Map<String, List<K12SchoolItem>>> {
        val stages = root.optJSONObject("stages") ?: return emptyMap()
        val out = mutableMapOf<K12Stage, MutableMap<String, List<K12SchoolItem>>>()
        for (stage in K12Stage.entries) {
            val stageNode = stages.optJSONObject(stage.key) ?: continue
            val cityMap = mutableMapOf<String, List<K12SchoolItem>>()
            val cityKeys = stageNode.keys()
            while (cityKeys.hasNext()) {
                val city = cityKeys.next()
                val arr = stageNode.optJSONArray(city) ?: continue
                val schools = buildList {
                    for (i in 0 until arr.length()) {
                        // Skips elements that are not objects, and objects with no non-blank name.
                        val node = arr.optJSONObject(i) ?: continue
                        val name = node.optString("name").takeIf { it.isNotBlank() } ?: continue
                        add(
                            K12SchoolItem(
                                stage = stage,
                                name = name,
                                province = node.optString("province"),
                                city = node.optString("city", city),
                                district = node.optString("district", "市区"),
                                nature = node.optString("nature", "公办"),
                                level = node.optString("level", "普通"),
                                features = node.optString("features", "综合培养"),
                                introduction = node.optString("introduction"),
                                admissionGuide = node.optString("admissionGuide", stageGuide(stage)),
                                website = node.optString("website")
                            )
                        )
                    }
                }
                // A city with no valid schools is still stored as an empty list. `schools()`
                // treats that the same as no data.
                cityMap[city] = schools
            }
            out[stage] = cityMap
        }
        return out
    }

    /**
     * `trimIndent` removes the shared indentation and the leading and trailing blank lines. The
     * result serves as the admission guide base for both built-in and JSON entries.
     */
    fun stageGuide(stage: K12Stage): String = when (stage) {
        K12Stage.KINDERGARTEN -> """
【幼儿园择园要点】
1. 确认户籍/居住证与学位；
2. 实地看园：户外、午睡餐饮、安保；
3. 师生比与教师资格；
4. 公办/民办收费与课程；
5. 关注秋季招生公告。
        """.trimIndent()
        K12Stage.PRIMARY -> """
【幼升小要点】
1. 学区划分与学位锁定；
2. 户口房产等材料；
3. 课后服务；
4. 民办摇号；
5. 入学服务系统时间。
        """.trimIndent()
        K12Stage.JUNIOR -> """
【小升初要点】
1. 多校划片/对口/摇号；
2. 综评与特长；
3. 中考出口；
4. 师资班额；
5. 以教育局文件为准。
        """.trimIndent()
        K12Stage.SENIOR -> """
【初升高要点】
1. 指标到校/统招批次；
2. 冲稳保搭配；
3. 选科衔接；
4. 走读寄宿与特色；
5. 以招生办公布为准。
        """.trimIndent()
    }

    fun schools(
        stage: K12Stage,
        city: String,
        district: String? = null,
        scoreText: String = ""
    ): List<K12SchoolItem> {
        // Same suffix stripping as in `districts()`.
        val key = city.replace("市", "").replace("地区", "").replace("自治州", "")
        // The raw name is tried only when the normalised key has no entry (null), not when its
        // list is empty.
        val curatedCatalog = catalog[stage]?.get(key) ?: catalog[stage]?.get(city).orEmpty()
        val cached = cachedJson[stage]?.get(key) ?: cachedJson[stage]?.get(city).orEmpty()
        // Source priority: both lists joined, then catalog alone, then JSON alone, then generated
        // schools built from the normalised key.
        val base = when {
            // Catalog entries come first in their own order, followed by JSON entries with new
            // names. `names.add` returns false for any name already seen, so repeated names inside
            // the JSON list are dropped as well.
            curatedCatalog.isNotEmpty() && cached.isNotEmpty() -> {
                val names = curatedCatalog.map { it.name }.toMutableSet()
                curatedCatalog + cached.filter { names.add(it.name) }
            }
            curatedCatalog.isNotEmpty() -> curatedCatalog
            cached.isNotEmpty() -> cached
            else -> synthetic(stage, key)
        }
        // Null, blank or "全部" means no filter; otherwise the district must match exactly. A
        // district with no match returns an empty list, not generated schools. Filtering runs
        // before tagging, so tags follow positions in the filtered list.
        val filtered = if (!district.isNullOrBlank() && district != "全部") {
            base.filter { it.district == district }
        } else base
        return applyTags(filtered, stage, scoreText)
    }

    /** 没有任何数据的城市用通用校名生成示例学校。 */
    private fun synthetic(stage: K12Stage, city: String): List<K12SchoolItem> {
        // Four generated names per stage, each built by prefixing the city name.
        val names = when (stage) {
            K12Stage.KINDERGARTEN -> listOf(
                "${city}实验幼儿园", "${city}第一幼儿园", "${city}机关幼儿园", "${city}阳光幼儿园"
            )
            K12Stage.PRIMARY -> listOf(
                "${city}实验小学", "${city}中心小学", "${city}师范附属小学", "${city}第一小学"
            )
            K12Stage.JUNIOR -> listOf(
                "${city}实验初级中学", "${city}外国语学校初中部", "${city}第一初级中学", "${city}育才中学"
            )
            K12Stage.SENIOR -> listOf(
                "${city}第一中学", "${city}实验中学", "${city}外国语学校", "${city}高级中学"
            )
        }
        val features = listOf("科学探究", "艺术美育", "阅读素养", "体育强校")
        // Index `i` sets the fields: `i % 3 == 0` (indices 0 and 3) gives 民办, `i < 2` gives 示范,
        // and features cycle in order. For example, index 3 gets 民办, 普通 and 体育强校. The introduction
        // repeats these values. Province is blank and district is "市区".
        return names.mapIndexed { i, name ->
            item(
                stage = stage,
                province = "",
                city = city,
                name = name,
                district = "市区",
                nature = if (i % 3 == 0) "民办" else "公办",
                level = if (i < 2) "示范" else "普通",
                feature = features[i % features.size],
                intro = "${name}位于${city}，办学性质为${if (i % 3 == 0) "民办" else "公办"}，层次为${if (i < 2) "示范" else "普通"}。围绕「${features[i % features.size]}」打造特色，供择校参考，最终以教育局及官网为准。"
            )
        }
    }
}
