/*
 * InterestEngine holds the questionnaire banks for each school stage and specialty test, and turns
 * answers or chosen hobby tags into per-dimension scores and a JSON report. It also stores
 * hobbies, the latest report, a newest-first history and one in-progress draft in a single
 * SharedPreferences file. A typical flow is questions(stage), then the caller collects answers
 * keyed by question id, then analyze or analyzeFromHobbies, then saveResult. Readers such as
 * portraitSummary, compareLatestTwo, subjectPrefill, the seed lists, aiContextPrefix and shareText
 * then pull from storage. Stage strings pass through normalize before any lookup, so aliases and
 * casing all land on the same bank and advice.
 */
package com.dalrovel.student.ui.interest

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Mutable state lives only in SharedPreferences; the object itself keeps constant tables and
 * lazily built question lists, so each persistence method reads the stored value again on every
 * call.
 */
object InterestEngine {

    private const val KEY_DRAFT = "draft"
    private const val KEY_HISTORY = "history"
    private const val KEY_HOBBIES = "collected_hobbies"
    private const val KEY_RESULT = "last_result"
    private const val MAX_HISTORY = 8
    /**
     * Name of the private SharedPreferences file used by prefs; renaming it would make everything
     * saved under the old name invisible to every load method here.
     */
    private const val PREF = "zyb_interest"

    // ═══════════════════════════════════════════════════════
    // 爱好收藏：预设维度
    // ═══════════════════════════════════════════════════════

    val hobbyCatalog: List<HobbyGroup> = listOf(
        HobbyGroup("动手探索", listOf("乐高/模型", "创客动手", "航模", "机器人", "修理小家电")),
        HobbyGroup("艺术创造", listOf("绘画", "钢琴/乐器", "舞蹈", "书法", "主持", "摄影")),
        HobbyGroup("运动体能", listOf("篮球/足球", "游泳", "田径", "乒乓球", "武术", "滑冰")),
        HobbyGroup("数理思维", listOf("编程启蒙", "科学实验", "奥数思维", "棋类")),
        HobbyGroup("语言表达", listOf("绘本阅读", "英语绘本", "演讲", "写作坊", "辩论")),
        HobbyGroup("交流合作", listOf("社团组织", "志愿服务", "戏剧社", "小记者"))
    )

    // Display names for every scoring dimension key
    private val dimNames: Map<String, String> = mapOf(
        "explore" to "探索动手",
        "create" to "艺术创造",
        "sport" to "运动体能",
        "social" to "交流合作",
        "stem" to "数理思维",
        "language" to "语言表达",
        "R" to "实用型",
        "I" to "研究型",
        "A" to "艺术型",
        "S" to "社会型",
        "E" to "企业型",
        "C" to "常规型",
        "EI_E" to "外向互动",
        "EI_I" to "内省独处",
        "SN_S" to "具体感知",
        "SN_N" to "抽象直觉",
        "TF_T" to "理性分析",
        "TF_F" to "价值共情",
        "JP_J" to "计划条理",
        "JP_P" to "灵活探索",
        "achievement" to "成就进取",
        "security" to "安定保障",
        "autonomy" to "自主自由",
        "service" to "助人服务",
        "creativity" to "创造表达",
        "wealth" to "财富回报",
        "physics" to "物理",
        "chemistry" to "化学",
        "biology" to "生物",
        "history" to "历史",
        "geography" to "地理",
        "politics" to "政治",
        "tech" to "技术/信息",
        "tech_anchor" to "技术专精",
        "manage_anchor" to "管理领导",
        "auto_anchor" to "自主独立",
        "secure_anchor" to "稳定安全",
        "serve_anchor" to "服务奉献",
        "challenge_anchor" to "挑战突破",
        "linguistic" to "语言智能",
        "logical" to "逻辑数学",
        "spatial" to "空间智能",
        "bodily" to "身体动觉",
        "musical" to "音乐智能",
        "interpersonal" to "人际智能",
        "intrapersonal" to "内省智能",
        "naturalistic" to "自然观察"
    )

    // Emoji icons for every scoring dimension key
    private val dimIcons: Map<String, String> = mapOf(
        "explore" to "\ud83d\udd27",
        "create" to "\ud83c\udfa8",
        "sport" to "\u26bd",
        "social" to "\ud83e\udd1d",
        "stem" to "\ud83d\udd2c",
        "language" to "\ud83d\udcd6",
        "R" to "\ud83d\udd27",
        "I" to "\ud83d\udd2c",
        "A" to "\ud83c\udfa8",
        "S" to "\ud83d\udc65",
        "E" to "\ud83d\udcbc",
        "C" to "\ud83d\udccb",
        "EI_E" to "\ud83d\udde3\ufe0f",
        "EI_I" to "\ud83e\udd2b",
        "SN_S" to "\ud83d\udc40",
        "SN_N" to "\ud83d\udca1",
        "TF_T" to "\ud83e\uddee",
        "TF_F" to "\u2764\ufe0f",
        "JP_J" to "\ud83d\udcc5",
        "JP_P" to "\ud83c\udfb2",
        "achievement" to "\ud83c\udfc6",
        "security" to "\ud83d\udee1\ufe0f",
        "autonomy" to "\ud83d\udd4a\ufe0f",
        "service" to "\ud83e\udd32",
        "creativity" to "\u2728",
        "wealth" to "\ud83d\udcb0",
        "physics" to "\u269b\ufe0f",
        "chemistry" to "\ud83e\uddea",
        "biology" to "\ud83e\uddec",
        "history" to "\ud83d\udcdc",
        "geography" to "\ud83c\udf0d",
        "politics" to "\ud83c\udfdb\ufe0f",
        "tech" to "\ud83d\udcbb",
        "tech_anchor" to "\ud83d\udee0\ufe0f",
        "manage_anchor" to "\ud83d\udcca",
        "auto_anchor" to "\ud83e\udded",
        "secure_anchor" to "\ud83c\udfe0",
        "serve_anchor" to "\u2764\ufe0f",
        "challenge_anchor" to "\ud83d\ude80",
        "linguistic" to "\ud83d\udcdd",
        "logical" to "\ud83d\udd22",
        "spatial" to "\ud83d\uddfa\ufe0f",
        "bodily" to "\ud83c\udfc3",
        "musical" to "\ud83c\udfb5",
        "interpersonal" to "\ud83e\udd1d",
        "intrapersonal" to "\ud83e\ude9e",
        "naturalistic" to "\ud83c\udf3f"
    )

    // ═══════════════════════════════════════════════════════
    // 问卷题库定义
    // ═══════════════════════════════════════════════════════

    // ── 小学 12 题 ──

    private val primaryQs: List<JSONObject> by lazy {
        // Ids 101–112 cover the six child dimensions, two questions each, with 1–5 options, so
        // analyze scales each dimension against a maximum of 10; the caller's answer map must key
        // answers by the id as a string, such as "101".
        listOf(
            q(101, "explore", "喜欢拆玩具、拼乐高，想知道里面怎么动", "动手探索", false),
            q(102, "explore", "看到小虫子、树叶会蹲下来看很久", "动手探索", false),
            q(103, "create", "喜欢画画、折纸、捏橡皮泥或做手工", "艺术创造", false),
            q(104, "create", "喜欢唱歌、跳舞，听到音乐会跟着动", "艺术创造", false),
            q(105, "sport", "更想去操场跑、跳、打球，而不是一直坐着", "运动体能", false),
            q(106, "sport", "学新的体育动作（跳绳、游泳）觉得好玩", "运动体能", false),
            q(107, "social", "喜欢和同学一起玩，愿意当小组长帮忙", "交流合作", false),
            q(108, "social", "有小朋友难过时，会主动去安慰", "交流合作", false),
            q(109, "stem", "喜欢数数、比大小，或玩走迷宫、找规律", "数理思维", false),
            q(110, "stem", "爱问“为什么天会下雨、灯为什么会亮”", "数理思维", false),
            q(111, "language", "喜欢听故事、讲故事，或自己编小剧场", "语言表达", false),
            q(112, "language", "喜欢认字、看书里的图画和文字", "语言表达", false)
        )
    }

    // ── 小升初 12 题 ──

    private val xscQs: List<JSONObject> by lazy {
        // Dimensions are uneven here: create has three questions, sport only one, the rest two, so
        // a single "4" on 207 alone gives sport 4*100/5 = 80 in analyze.
        listOf(
            q(201, "stem", "数学课上的应用题和图形，我愿意多想一会儿", "学科兴趣", false),
            q(202, "stem", "科学课做实验、观察现象让我很兴奋", "学科兴趣", false),
            q(203, "language", "作文、阅读或英语课文，我愿意多读多写", "学科兴趣", false),
            q(204, "language", "喜欢参加朗诵、演讲或课本剧", "学科兴趣", false),
            q(205, "create", "美术、书法、音乐课是我每周最期待的", "才艺特长", false),
            q(206, "create", "课后想继续学钢琴/舞蹈/绘画中的至少一项", "才艺特长", false),
            q(207, "sport", "校运动会或体育课是我表现最好的时候", "运动体能", false),
            q(208, "explore", "喜欢机器人、编程启蒙或科技小制作", "动手探索", false),
            q(209, "social", "班干部、值日、帮助同学让我有成就感", "交流合作", false),
            q(210, "social", "更想去社团认识新朋友，而不是一个人刷题", "交流合作", false),
            q(211, "explore", "参观博物馆、科技馆后会主动再查资料", "动手探索", false),
            q(212, "create", "会把喜欢的事做成手抄报、短视频或小展览", "才艺特长", false)
        )
    }

    // ── 初中 12 题 ──

    private val juniorQs: List<JSONObject> by lazy {
        // Six single-letter RIASEC dimensions, one question each, sit beside child dimensions;
        // analyze builds hollandCode only from keys of length one, so junior reports get a code
        // drawn from these six.
        listOf(
            q(301, "R", "喜欢实验、劳技、修理或做出能用的作品", "实用", false),
            q(302, "I", "遇到不会的题会自己查、自己推，不想直接看答案", "研究", false),
            q(303, "A", "希望把美术/音乐/写作当成长期爱好来练", "艺术", false),
            q(304, "S", "愿意教同学、做志愿者或组织班级活动", "社会", false),
            q(305, "E", "喜欢策划活动、拉赞助、当主持人带动气氛", "企业", false),
            q(306, "C", "喜欢把笔记、错题、时间安排得整整齐齐", "常规", false),
            q(307, "create", "每周固定去兴趣班我不会觉得浪费时间", "特长", false),
            q(308, "sport", "愿意为校队/体育中考专项多加练", "特长", false),
            q(309, "stem", "信息、物理、化学课比背诵类科目更有劲", "学科", false),
            q(310, "language", "历史、语文、英语能让我进入故事里", "学科", false),
            q(311, "explore", "想参加科技节、创客或学科竞赛试一试", "竞赛", false),
            q(312, "social", "和老师、同学讨论“我以后适合干什么”让我安心", "规划", false)
        )
    }

    /*
     * Each bank uses its own id range (4xx, 5xx, 6xx, 7xx, 8xx), so an id is unique across all banks.
     * Each list is built only on first access, and Kotlin's default lazy mode is synchronized.
     */
    // Holland (RIASEC) questions for senior students, three per dimension
    private val seniorQs: List<JSONObject> by lazy {
        // The true flag gives these questions the A/B/C option set, which is why analyze scores
        // senior and holland at 2 points per question instead of 5.
        listOf(
            q(401, "R", "喜欢使用工具、动手操作机械或做实验装置", "实用型", true),
            q(402, "R", "更愿意在实验室/车间看到具体成果，而不是只写方案", "实用型", true),
            q(403, "R", "喜欢解决实际故障：电脑、电路、运动器材都可以", "实用型", true),
            q(404, "I", "喜欢独立研究问题，查论文或做数据分析", "研究型", true),
            q(405, "I", "对“为什么”比“考多少分”更有兴趣", "研究型", true),
            q(406, "I", "愿意花时间把一个难题彻底想清楚", "研究型", true),
            q(407, "A", "喜欢绘画、音乐、写作、设计等创造性活动", "艺术型", true),
            q(408, "A", "希望未来工作能表达个性和审美", "艺术型", true),
            q(409, "A", "不喜欢过于死板的流程和重复劳动", "艺术型", true),
            q(410, "S", "喜欢帮助、教导、照顾或服务他人", "社会型", true),
            q(411, "S", "在团队里我常是倾听和协调的人", "社会型", true),
            q(412, "S", "对教育、医疗、社工、心理方向有好感", "社会型", true),
            q(413, "E", "喜欢组织活动、影响别人、达成目标", "企业型", true),
            q(414, "E", "对商业、管理、创业故事很感兴趣", "企业型", true),
            q(415, "E", "愿意在竞争中争取表现机会", "企业型", true),
            q(416, "C", "喜欢按规则整理资料、做表格、核对细节", "常规型", true),
            q(417, "C", "细心、有条理，能把流程执行到位", "常规型", true),
            q(418, "C", "更适应稳定、清晰的岗位而不是天天变化", "常规型", true),
        )
    }

    private val mbtiQs: List<JSONObject> by lazy {
        // Each dimension key names one side of a pair such as EI_E or EI_I; analyze compares the
        // paired sums to spell the four-letter mbtiCode.
        listOf(
            q(501, "EI_E", "小组讨论时我愿意先说，带动气氛", "内外向", false),
            q(502, "EI_I", "更喜欢先自己想清楚，再小范围分享", "内外向", false),
            q(503, "EI_E", "结识新同学、新老师让我兴奋", "内外向", false),
            q(504, "SN_S", "学习时我更靠例题、步骤和具体事实", "感知", false),
            q(505, "SN_N", "我爱联想“如果…会怎样”，喜欢新点子", "感知", false),
            q(506, "SN_S", "背公式不如多做几道同类型题踏实", "感知", false),
            q(507, "TF_T", "对错分明、用逻辑说服我更有效", "判断", false),
            q(508, "TF_F", "做决定时我会先想别人的感受", "判断", false),
            q(509, "TF_T", "批改作业我更关注对错与效率", "判断", false),
            q(510, "JP_J", "我喜欢提前列计划、按日程完成作业", "生活方式", false),
            q(511, "JP_P", "截止日期前我仍愿意改方案、加灵感", "生活方式", false),
            q(512, "JP_J", "书桌和错题本整齐会让我更安心", "生活方式", false),
        )
    }

    private val valuesQs: List<JSONObject> by lazy {
        // Six motives with two questions each; analyze turns the top three into valueProfile for
        // this stage only.
        listOf(
            q(601, "achievement", "我很在意拿名次、证书或被公开认可", "成就", false),
            q(602, "achievement", "愿意为更高目标多练、多刷、多冲", "成就", false),
            q(603, "security", "稳定的学校/城市/就业比冒险更重要", "安定", false),
            q(604, "security", "家长工作稳定、生活有保障让我安心", "安定", false),
            q(605, "autonomy", "希望自己决定学什么、考什么方向", "自主", false),
            q(606, "autonomy", "不喜欢被安排得太死，要留一点自由", "自主", false),
            q(607, "service", "帮助同学、做公益让我更有意义感", "助人", false),
            q(608, "service", "未来工作最好能服务社会或照顾他人", "助人", false),
            q(609, "creativity", "作品、设计、表达自我比分数更吸引我", "创造", false),
            q(610, "creativity", "讨厌千篇一律，想做出不一样的东西", "创造", false),
            q(611, "wealth", "我会关注专业就业薪资与回报", "回报", false),
            q(612, "wealth", "希望大学专业有助于改善家庭经济", "回报", false),
        )
    }

    private val subjectQs: List<JSONObject> by lazy {
        // Counts differ: physics, chemistry, biology, history and geography have two questions,
        // politics and tech one; analyze joins the display names of the three highest raw sums
        // into subjectCombo.
        listOf(
            q(701, "physics", "力学、电路、实验操作让我有成就感", "首选参考", false),
            q(702, "physics", "更愿意用公式解释现象，而不是背结论", "首选参考", false),
            q(703, "chemistry", "实验现象、元素与反应让我好奇", "再选参考", false),
            q(704, "biology", "人体、生态、细胞微观世界吸引我", "再选参考", false),
            q(705, "history", "朝代故事、史料分析我愿意多读", "再选参考", false),
            q(706, "geography", "地图、气候、城乡差异我记得牢", "再选参考", false),
            q(707, "politics", "时事、制度与哲理讨论我不排斥", "再选参考", false),
            q(708, "tech", "编程、信息科技、创客我愿意加练", "再选参考", false),
            q(709, "chemistry", "物质变化规律比死记硬背更有趣", "再选参考", false),
            q(710, "biology", "实验观察动植物我会很投入", "再选参考", false),
            q(711, "history", "因果链条和人物评价我能讲清楚", "再选参考", false),
            q(712, "geography", "旅行时喜欢看地图和自然环境", "再选参考", false),
        )
    }

    private val careerQs: List<JSONObject> by lazy {
        // Six career anchors with two questions each; for this stage analyze adds careerAnchorName
        // and careerSummary from the top anchor.
        listOf(
            q(801, "tech_anchor", "把一门技术练到精通比管很多人更有吸引力", "职业锚", false),
            q(802, "tech_anchor", "希望别人因专业能力来请教我", "职业锚", false),
            q(803, "manage_anchor", "组织同学、分配任务让我有掌控感", "职业锚", false),
            q(804, "manage_anchor", "未来想带团队、做决策、对结果负责", "职业锚", false),
            q(805, "auto_anchor", "讨厌被盯着干，更想自由安排节奏", "职业锚", false),
            q(806, "auto_anchor", "独立完成项目比合署办公更舒服", "职业锚", false),
            q(807, "secure_anchor", "编制、稳定行业、可预期发展更重要", "职业锚", false),
            q(808, "secure_anchor", "风险大的创业故事听着刺激但我不优先", "职业锚", false),
            q(809, "serve_anchor", "教育、医疗、公益方向让我有使命感", "职业锚", false),
            q(810, "serve_anchor", "工作价值在于帮到人，而不只是赚钱", "职业锚", false),
            q(811, "challenge_anchor", "难题、竞赛、高压任务更能激发我", "职业锚", false),
            q(812, "challenge_anchor", "一成不变的岗位会让我很快无聊", "职业锚", false),
        )
    }

    /*
     * Interest assessment engine: stage and category lookups, question banks,
     * and the saved hobbies, results, history, draft and portrait handling.
     */
    private const val keyResult = "last_result"
    /**
     * Preference keys read and written by the persistence methods below; each value is stored as a
     * JSON string and parsed on load.
     */
    private const val keyHistory = "history"
    private const val keyDraft = "draft"
    private const val keyHobbies = "collected_hobbies"
    /**
     * History cap applied by appendHistory after putting the newest report at index 0.
     */
    private const val historyMax = 8

    private val miQs by lazy {
        // Eight intelligences with two questions each, 16 in all; analyze reports the top three as
        // topIntelligences.
        listOf(
            q(901, "linguistic", "喜欢写作、讲故事、辩论或背诗词", "多元智能", false),
            q(902, "logical", "喜欢找规律、算题、编程或棋类推理", "多元智能", false),
            q(903, "spatial", "看地图、画画、搭积木、想立体结构很顺", "多元智能", false),
            q(904, "bodily", "学舞蹈、球类或手作动作记得很快", "多元智能", false),
            q(905, "musical", "对旋律、节拍敏感，爱哼歌或学乐器", "多元智能", false),
            q(906, "interpersonal", "能很快察觉同学情绪并协调关系", "多元智能", false),
            q(907, "intrapersonal", "喜欢独处反思，清楚自己的长短板", "多元智能", false),
            q(908, "naturalistic", "对动植物、天气、户外观察很有兴趣", "多元智能", false),
            q(909, "linguistic", "语文/英语课表达让我有成就感", "多元智能", false),
            q(910, "logical", "数学或信息课难题我愿意多钻", "多元智能", false),
            q(911, "spatial", "美术设计或几何图形我上手快", "多元智能", false),
            q(912, "bodily", "体育课或劳技动手我表现更好", "多元智能", false),
            q(913, "musical", "音乐课或节拍游戏让我放松又专注", "多元智能", false),
            q(914, "interpersonal", "小组活动里我常是沟通桥梁", "多元智能", false),
            q(915, "intrapersonal", "写日记或自我复盘能帮我调整状态", "多元智能", false),
            q(916, "naturalistic", "博物馆自然展或户外课我记得最牢", "多元智能", false)
        )
    }

    /**
     * The codes here must match what normalize returns and the cases in questions, growthAdviceFor
     * and milestonesFor; the last two numbers are minutes and question count passed to stage().
     */
    fun stages(): List<JSONObject> = listOf(
        stage("primary", "小学探索", "6-12岁", "玩中发现优势潜能", "🎨", 8, 12),
        stage("xiaoshengchu", "小升初定向", "小学高年级", "学科兴趣 + 才艺特长", "📚", 8, 12),
        stage("junior", "初中特长", "12-15岁", "轻量职业倾向 + 特长路径", "🏅", 10, 12),
        stage("senior", "高中职业兴趣", "15-18岁", "Holland RIASEC，对接专业志愿", "🎓", 12, 18)
    )

    /**
     * stageName searches this list together with stages(), so specialty codes get display names
     * the same way as school stages.
     */
    fun specialtyTypes(): List<JSONObject> = listOf(
        stage("holland", "霍兰德职业兴趣", "职业", "RIASEC 专业与职业方向", "🎯", 10, 18),
        stage("mbti", "学习风格观察", "风格", "内外向/感知判断等学习偏好", "🧠", 8, 12),
        stage("values", "价值观动机", "动机", "成就/安定/自主等升学动机", "💎", 8, 12),
        stage("subject", "学科偏好测评", "选科", "物化生/史地政等选科参考", "📐", 8, 12),
        stage("career", "职业锚快测", "职业", "技术/管理/服务等职业锚点", "⚓", 8, 12),
        stage("mi", "多元智能观察", "潜能", "语言/逻辑/空间等智能优势", "🌈", 10, 16)
    )

    // Maps aliases to canonical stage codes; unknown values fall back to "primary".
    fun normalize(raw: String?): String = when ((raw ?: "primary").trim().lowercase()) {
        "zhongkao", "middle", "junior" -> "junior"
        "gaokao", "high", "senior" -> "senior"
        "riasec", "holland", "holland_interest" -> "holland"
        "style", "learning", "learning_style", "mbti" -> "mbti"
        "motivation", "value", "values" -> "values"
        "xuanke", "subjects", "subject_pref", "subject" -> "subject"
        "anchor", "career_anchor" -> "career"
        "multiple_intelligence", "gardner", "multi", "mi" -> "mi"
        "primary" -> "primary"
        "xiaoshengchu" -> "xiaoshengchu"
        in listOf("primary", "xiaoshengchu", "junior", "senior", "holland", "mbti", "values", "subject", "career", "mi") -> raw!!.trim().lowercase()
        else -> "primary"
    }

    /**
     * normalize runs first, so "holland" and "senior" share the Holland bank and any unknown text
     * maps to "primary" and gets the primary bank.
     */
    fun questions(stageRaw: String): List<JSONObject> = when (normalize(stageRaw)) {
        "primary" -> primaryQs
        "xiaoshengchu" -> xscQs
        "junior" -> juniorQs
        "senior" -> seniorQs
        "holland" -> seniorQs
        "mbti" -> mbtiQs
        "values" -> valuesQs
        "subject" -> subjectQs
        "career" -> careerQs
        "mi" -> miQs
        else -> primaryQs
    }

    fun saveHobbies(ctx: Context, hobbies: List<String>) {
        // Replaces the whole stored list; blank entries are written as given but dropped again by
        // loadHobbies.
        prefs(ctx).edit().putString(keyHobbies, JSONArray(hobbies).toString()).apply()
    }

    fun loadHobbies(ctx: Context): List<String> {
        // No stored value yields an empty list rather than null.
        val raw = prefs(ctx).getString(keyHobbies, null) ?: return emptyList()
        return try {
            // A stored string that is not a valid JSON array is treated as no hobbies instead of
            // throwing.
            val arr = JSONArray(raw)
            (0 until arr.length()).mapNotNull { i -> arr.optString(i).takeIf { it.isNotBlank() } }
        } catch (_: Exception) { emptyList() }
    }

    fun saveResult(ctx: Context, result: JSONObject, appendHistory: Boolean = true) {
        // The order matters: the report is written first, then history is grown or its head
        // replaced, and only then is the draft cleared, so a finished run leaves no resumable
        // draft.
        prefs(ctx).edit().putString(keyResult, result.toString()).apply()
        if (appendHistory) appendHistory(ctx, result) else replaceLatestHistory(ctx, result)
        clearDraft(ctx)
    }

    fun updateLatestResult(ctx: Context, result: JSONObject) {
        // Rewrites the latest report and the newest history entry in place, so the history length
        // does not grow.
        saveResult(ctx, result, appendHistory = false)
    }

    private fun replaceLatestHistory(ctx: Context, result: JSONObject) {
        // Works on a copy of the stored history; index 0 is the newest report because
        // appendHistory inserts at the front.
        val list = loadHistory(ctx).toMutableList()
        // With no history yet there is no entry to replace, so the report becomes the first entry.
        if (list.isEmpty()) {
            appendHistory(ctx, result); return
        }
        list[0] = result
        val arr = JSONArray()
        list.forEach { arr.put(it) }
        // The whole array is re-serialized and written back in one edit.
        prefs(ctx).edit().putString(keyHistory, arr.toString()).apply()
    }

    fun mergeServer(local: JSONObject, server: JSONObject): JSONObject {
        // Round-tripping through a string makes a separate copy, so puts below never change the
        // caller's local object.
        val out = JSONObject(local.toString())
        // A server string overrides the local value only when it is non-blank; blank or missing
        // fields keep whatever the local report had.
        for (k in listOf("portrait", "growthAdvice", "parentTips", "aiNarrative", "description", "mbtiCode", "styleSummary", "subjectCombo", "subjectSummary", "careerAnchorName", "careerSummary", "hollandCode")) {
            val v = server.optString(k)
            if (v.isNotBlank()) out.put(k, v)
        }
        // Arrays override only when present and non-empty, so an empty server list never wipes a
        // local one.
        for (arrKey in listOf("valueProfile", "topIntelligences", "resultTags", "nextMilestones")) {
            val v = server.optJSONArray(arrKey)
            if (v != null && v.length() > 0) out.put(arrKey, v)
        }
        // aiSource is always written: the server's value when it has one, otherwise a fixed
        // default tag.
        out.put("aiSource", server.optString("aiSource").ifBlank { "dashscope" })
        return out
    }

    /**
     * Returns null both when nothing was saved and when the stored text is not valid JSON.
     */
    fun loadResult(ctx: Context): JSONObject? =
        prefs(ctx).getString(keyResult, null)?.let { try { JSONObject(it) } catch (_: Exception) { null } }

    fun loadHistory(ctx: Context): List<JSONObject> {
        val raw = prefs(ctx).getString(keyHistory, null) ?: return emptyList()
        return try {
            // Entries that are not JSON objects are skipped; a corrupt string gives an empty list.
            val arr = org.json.JSONArray(raw)
            (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i) }
        } catch (_: Exception) { emptyList() }
    }

    private fun appendHistory(ctx: Context, result: JSONObject) {
        // Newest report goes to index 0, then take keeps the first historyMax; with 8 stored
        // entries the ninth push drops the oldest.
        val hist = loadHistory(ctx).toMutableList()
        hist.add(0, result)
        val trimmed = hist.take(historyMax)
        val arr = JSONArray()
        trimmed.forEach { arr.put(it) }
        prefs(ctx).edit().putString(keyHistory, arr.toString()).apply()
    }

    fun saveDraft(ctx: Context, stage: String, index: Int, answers: Map<String, String>) {
        // Answers are stored as strings under their question ids, matching the map analyze reads.
        val ansObj = JSONObject()
        answers.forEach { (k, v) -> ansObj.put(k, v) }
        val payload = JSONObject()
            .put("stage", stage).put("index", index).put("answers", ansObj)
            .put("updatedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date()))
        // Only one draft exists; each save overwrites the previous one whatever its stage.
        prefs(ctx).edit().putString(keyDraft, payload.toString()).apply()
    }

    fun loadDraft(ctx: Context): Triple<String, Int, Map<String, String>>? {
        // Missing draft returns null, and so does unparsable JSON via the catch below.
        val raw = prefs(ctx).getString(keyDraft, null) ?: return null
        return try {
            val obj = JSONObject(raw)
            val stage = obj.optString("stage")
            // A draft without an index resumes at 0.
            val index = obj.optInt("index")
            val ansObj = obj.optJSONObject("answers") ?: JSONObject()
            val ans = mutableMapOf<String, String>()
            ansObj.keys().forEach { k -> ans[k] = ansObj.optString(k) }
            // A draft with no stage is treated as absent, so the caller never resumes into an
            // unknown bank.
            if (stage.isBlank()) null else Triple(stage, index, ans)
        } catch (_: Exception) { null }
    }

    fun clearDraft(ctx: Context) {
        prefs(ctx).edit().remove(keyDraft).apply()
    }

    fun portraitSummary(ctx: Context): PortraitSummary? {
        // Without a saved report the summary falls back to collected hobbies, and returns null
        // only when both are missing.
        val r = loadResult(ctx)
        if (r == null) {
            val hobbies = loadHobbies(ctx)
            if (hobbies.isEmpty()) return null
            // Example: six hobbies give the title "已收集 6 个爱好" and a subtitle of the first four
            // joined by dots.
            return PortraitSummary(
                "已收集 ${hobbies.size} 个爱好",
                hobbies.take(4).joinToString(" · ")
            )
        }
        val raw = r.optString("primaryType")
        // A primaryType with no display name is shown as its raw code.
        val primary = dimNames[raw] ?: raw
        val score = r.optInt("primaryScore")
        // Report hobbies are preferred; the saved hobby list is used only when the report has
        // none.
        val top = jsonStringList(r.opt("topHobbies")).ifEmpty { loadHobbies(ctx) }
        val isHobbies = r.optString("reportSource") == "hobbies"
        val holland = r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { "Holland $it" }
        // Null parts are dropped, so a test report with a Holland code and hobbies gives e.g.
        // "Holland RIA · 乐高/模型 · 航模".
        val sub = listOfNotNull(
            if (isHobbies) "兴趣标签报告" else null,
            holland,
            top.take(3).joinToString(" · ").takeIf { it.isNotBlank() }
        ).joinToString(" · ")
        // When every part is missing the subtitle falls back to a prompt to open the full report.
        return PortraitSummary("主导：$primary（$score）", sub.ifBlank { "查看完整兴趣报告" })
    }

    fun stageName(code: String): String {
        // Aliases resolve first, so stageName("gaokao") looks up "senior" and returns its display
        // name.
        val c = normalize(code)
        return (stages() + specialtyTypes()).firstOrNull { it.optString("code") == c }?.optString("name") ?: code
    }

    fun completedStages(ctx: Context): Set<String> {
        val set = mutableSetOf<String>()
        // A report without a stage field normalizes to "primary", so it counts as a completed
        // primary stage.
        loadHistory(ctx).forEach { set += normalize(it.optString("stage")) }
        // The last result is added too, which covers a report saved while history was replaced
        // rather than grown.
        loadResult(ctx)?.let { set += normalize(it.optString("stage")) }
        return set.filter { it.isNotBlank() }.toSet()
    }

    // The comparison of the two latest reports, the subject prefill and
    // suggestions, the seed and context builders, the share text, and the hobby analysis.
    // 最近两份对比：本次变高多少、掉了多少，逐维度。
    fun compareLatestTwo(ctx: Context): HistoryCompare? {
        // At least two history entries are needed; otherwise there is nothing to compare and null
        // is returned.
        val h = loadHistory(ctx)
        if (h.size < 2) return null
        val latest = h[0]
        val prev = h[1]
        val cur = scoreMap(latest)
        val old = scoreMap(prev)
        // The union of keys means a dimension present in only one report is compared against 0.
        val keys = (cur.keys + old.keys).toSet()
        val deltas = keys.map { k ->
            val v = cur[k] ?: 0
            val p = old[k] ?: 0
            // Example: explore 80 now and 60 before gives delta +20; sport 40 before and absent
            // now gives delta -40 with newer 0.
            DimDelta(dimNames[k] ?: k, dimIcons[k] ?: "⭐", v - p, v)
        }.sortedByDescending { kotlin.math.abs(it.delta) }
        // Only the six largest changes are kept.
        return HistoryCompare(latest, prev, deltas.take(6))
    }

    private fun scoreMap(r: JSONObject): Map<String, Int> {
        // Compares the 0–100 typeScores, not raw sums, so different banks compare on the same
        // scale; a report without them contributes no keys.
        val s = r.optJSONObject("typeScores") ?: return emptyMap()
        return buildMap {
            val it = s.keys()
            while (it.hasNext()) {
                val k = it.next()
                // Non-numeric values read as 0 through optInt.
                put(k, s.optInt(k))
            }
        }
    }

    /** 根据报告的选科建议预填首选科目与再选科目。 */
    fun subjectPrefill(
        ctx: Context,
        trackOptions: List<String>,
        electiveOptions: List<String>,
        electiveLimit: Int,
    ): SubjectPrefill {
        // No saved report means no prefill: null track and no electives.
        val r = loadResult(ctx) ?: return SubjectPrefill(null, emptyList())
        val combo = r.optString("subjectCombo")
        // subjectCombo may use plus signs, the Chinese enumeration comma, or ASCII or full-width
        // commas; empty pieces are dropped.
        val parsed = combo.split("+", "、", ",", "，")
            .map { it.trim() }
            .filter { it.isNotBlank() }
        // The report's own subjectSuggestions win; the parsed combo is only used when that array
        // is missing or empty.
        val suggestions = jsonStringList(r.opt("subjectSuggestions"))
            .ifEmpty { parsed }
        if (suggestions.isEmpty()) return SubjectPrefill(null, emptyList())

        // 首选科目：先匹配物理/历史及其别名，否则按名称模糊匹配。
        val track = when {
            "物理" in suggestions && "物理" in trackOptions -> "物理"
            "物理" in suggestions && "物理类" in trackOptions -> "物理类"
            "物理" in suggestions && "理科" in trackOptions -> "理科"
            "历史" in suggestions && "历史" in trackOptions -> "历史"
            "历史" in suggestions && "历史类" in trackOptions -> "历史类"
            "历史" in suggestions && "文科" in trackOptions -> "文科"
            else -> trackOptions.firstOrNull { t -> suggestions.any { s -> t.contains(s) || s.contains(t.take(2)) } }
        }
        // Electives keep suggestion order, skip anything that is the track or any track option,
        // ignore names not offered and never repeat.
        val elective = mutableListOf<String>()
        for (s in suggestions) {
            if (s == track || trackOptions.contains(s)) continue
            if (s in electiveOptions && !elective.contains(s)) elective.add(s)
            // A limit of 0 or less means no cap; otherwise the loop stops once the list is full.
            // Suggestions 物理, 化学, 生物, 地理 with limit 2 give track 物理 and electives 化学, 生物.
            if (electiveLimit > 0 && elective.size >= electiveLimit) break
        }
        return SubjectPrefill(track, elective)
    }

    /** 主、次兴趣维度合并后的前 4 个推荐科目。 */
    fun subjectSuggestions(primary: String, secondary: String): List<String> {
        // LinkedHashSet keeps first-seen order and drops repeats, so primary subjects lead.
        val ordered = LinkedHashSet<String>()
        ordered.addAll(orderedSubjects(primary))
        orderedSubjects(secondary).forEach { ordered.add(it) }
        // Example: primary "I" and secondary "S" give 物理, 化学, 生物, then 历史, with 生物 not repeated.
        return ordered.take(4)
    }

    fun subjectAdviceText(primary: String, secondary: String): String {
        val subjects = subjectSuggestions(primary, secondary)
        // The label falls back to the raw code when the dimension has no display name.
        val label = dimNames[primary] ?: primary
        if (subjects.isEmpty()) {
            return "结合兴趣「$label」与本省选科规则，优先选自己学得下去、能考出分的组合。"
        }
        val list = subjects.joinToString("、")
        // Subjects appear joined with the Chinese enumeration comma inside a fixed advisory
        // sentence.
        return "兴趣偏「$label」时，可优先关注：$list。最终以本省选科规则与成绩优势为准，兴趣只作方向参考。"
    }

    /**
     * Every branch returns three subjects in priority order; unrecognized codes get a general mix.
     */
    private fun orderedSubjects(code: String): List<String> = when (code) {
        "A" -> listOf("历史", "地理", "政治")
        "I" -> listOf("物理", "化学", "生物")
        "R" -> listOf("物理", "化学", "地理")
        "S" -> listOf("历史", "政治", "生物")
        "E" -> listOf("历史", "政治", "地理")
        "C" -> listOf("政治", "地理", "化学")
        "stem" -> listOf("物理", "化学", "生物")
        "sport" -> listOf("物理", "生物", "地理")
        "language" -> listOf("历史", "政治", "地理")
        "social" -> listOf("历史", "政治", "生物")
        "explore" -> listOf("物理", "化学", "地理")
        "create" -> listOf("历史", "地理", "政治")
        else -> listOf("物理", "历史", "化学")
    }

    /** 根据兴趣爱好标签直接生成报告。 */
    fun analyzeFromHobbies(hobbies: List<String>, stageRaw: String = ""): JSONObject {
        // An empty list throws IllegalArgumentException carrying the Chinese prompt message.
        require(hobbies.isNotEmpty()) { "请先选择至少 1 个兴趣爱好" }
        // An explicit stage wins; only a blank stage is inferred from the hobby keywords.
        val stage = normalize(
            stageRaw.ifBlank { inferStageFromHobbies(hobbies) }
        )
        val scores = mutableMapOf<String, Int>()
        hobbies.forEach { h ->
            val dim = guessHobbyDimension(h, stage)
            // Each hobby adds a flat 12 to the dimension it is guessed into, so the ranking
            // depends only on how many hobbies land in each dimension.
            scores[dim] = (scores[dim] ?: 0) + 12
        }
        if (scores.isEmpty()) scores["social"] = 10
        // Equal counts keep the map's insertion order in the stable sort, so the first such
        // dimension reached wins.
        val ranked = scores.entries.sortedByDescending { it.value }
        val primary = ranked.firstOrNull()?.key ?: "social"
        // With every hobby in one dimension, secondary repeats primary.
        val secondary = ranked.getOrNull(1)?.key ?: primary
        val typeScores = JSONObject()
        // coerceAtLeast(1) keeps the divisor non-zero.
        val maxScore = ranked.firstOrNull()?.value?.coerceAtLeast(1) ?: 1
        for ((k, v) in scores) {
            // Scores are relative to the top dimension: three explore hobbies (36) and one create
            // (12) give explore 100 and create 33.
            typeScores.put(k, minOf(100, (v * 100f / maxScore).roundToInt()))
        }
        return buildHobbyReport(stage, primary, secondary, typeScores, ranked, hobbies, scores)
    }

    fun recommendSeeds(ctx: Context): List<String> {
        // The linked set keeps insertion order and drops repeats, so saved hobbies come first,
        // then majors, then report hobbies, then a "Holland-" tag.
        val set = linkedSetOf<String>()
        set.addAll(loadHobbies(ctx))
        loadResult(ctx)?.let { r ->
            jsonStringList(r.opt("suitableMajors")).forEach { set.add(it) }
            jsonStringList(r.opt("topHobbies")).forEach { set.add(it) }
            // The code is prefixed so it cannot collide with a hobby or major name.
            r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { set.add("Holland-$it") }
        }
        return set.toList()
    }

    /** 仅兴趣方向：不含专业推荐。 */
    fun recommendHobbySeeds(ctx: Context): List<String> {
        // Same as recommendSeeds but without majors or the Holland tag.
        val set = linkedSetOf<String>()
        set.addAll(loadHobbies(ctx))
        loadResult(ctx)?.let { r ->
            jsonStringList(r.opt("topHobbies")).forEach { set.add(it) }
        }
        return set.toList()
    }

    /** 专业参考（不混入爱好标签）。 */
    fun recommendMajorSeeds(ctx: Context): List<String> =
        loadResult(ctx)?.let { jsonStringList(it.opt("suitableMajors")) } ?: emptyList()

    /** 注入 AI 系统提示，让 AI「知道」这个学生是什么兴趣倾向。 */
    fun aiContextPrefix(ctx: Context): String {
        // Without a report, hobbies alone form the context; with neither, an empty string is
        // returned so callers can prepend it unconditionally.
        val r = loadResult(ctx)
        if (r == null) {
            val hobbies = loadHobbies(ctx)
            return if (hobbies.isEmpty()) "" else "【学生兴趣背景】已收集爱好：${hobbies.take(6).joinToString("、")}。请结合此背景回答。"
        }
        // The raw code is used when no display name exists.
        val primary = dimNames[r.optString("primaryType")] ?: r.optString("primaryType")
        val code = r.optString("hollandCode")
        val majors = jsonStringList(r.opt("suitableMajors")).take(4).joinToString("、")
        val hobbies = jsonStringList(r.opt("topHobbies")).take(4).joinToString("、")
        // Only the primary interest is mandatory; the other parts appear when non-blank and are
        // joined with full-width semicolons.
        val parts = mutableListOf("主导兴趣：$primary")
        if (code.isNotBlank()) parts.add("Holland：$code")
        if (hobbies.isNotBlank()) parts.add("爱好：$hobbies")
        if (majors.isNotBlank()) parts.add("关注专业：$majors")
        return "【学生兴趣背景】${parts.joinToString("；")}。请结合此背景用中文回答，不要复述标签格式。"
    }

    /** 生成可分享的纯文本报告。 */
    fun shareText(r: JSONObject): String {
        val primary = dimNames[r.optString("primaryType")] ?: r.optString("primaryType")
        // reportSource "hobbies" is set only by buildHobbyReport, so the title tells tag-based
        // reports from questionnaire ones.
        val title = if (r.optString("reportSource") == "hobbies") "兴趣标签建议报告" else "兴趣测评报告"
        // Header line example: "兴趣测评报告 · 主导：研究型（83）".
        val lines = mutableListOf("$title · 主导：$primary（${r.optInt("primaryScore")}）")
        r.optString("stageName").takeIf { it.isNotBlank() }?.let { lines.add("学段：$it") }
        r.optString("hollandCode").takeIf { it.isNotBlank() }?.let { lines.add("Holland：$it") }
        r.optString("portrait").takeIf { it.isNotBlank() }?.let { lines.add(it) }
        // Hobbies are capped at six and majors at five so the shared text stays short.
        val hobbies = jsonStringList(r.opt("topHobbies")).take(6).joinToString("、")
        if (hobbies.isNotBlank()) lines.add("爱好：$hobbies")
        val majors = jsonStringList(r.opt("suitableMajors")).take(5).joinToString("、")
        if (majors.isNotBlank()) lines.add("专业方向：$majors")
        jsonStringList(r.opt("subjectSuggestions")).joinToString("、").takeIf { it.isNotBlank() }?.let {
            lines.add("选科参考：$it")
        }
        r.optString("growthAdvice").takeIf { it.isNotBlank() }?.let { lines.add("培养：$it") }
        r.optString("parentTips").takeIf { it.isNotBlank() }?.let { lines.add("给家长：$it") }
        // trainingClasses may be missing, in which case the length counts as 0 and no training
        // line is added.
        val tr = r.optJSONArray("trainingClasses")
        val trainNames = (0 until (tr?.length() ?: 0)).mapNotNull { i ->
            tr?.optJSONObject(i)?.optString("name")
        }.filter { it.isNotBlank() }
        val trainLine = trainNames.take(3).joinToString("、")
        if (trainLine.isNotBlank()) lines.add("兴趣班参考：$trainLine")
        // A fixed closing line is always the last line.
        lines.add("——来自学途通兴趣分析（不承诺录取）")
        return lines.joinToString("\n")
    }

    private fun inferStageFromHobbies(hobbies: List<String>): String {
        // Any hobby containing one of these keywords marks the student as junior; otherwise
        // primary is assumed.
        if (hobbies.any { it.contains("商赛") || it.contains("主持") || it.contains("记者") || it.contains("编程") || it.contains("奥数") }) {
            return "junior"
        }
        return "primary"
    }

    private fun guessHobbyDimension(hobby: String, stage: String): String {
        // Only holland and senior count as high, which switches results from child keys to Holland
        // letters.
        val isHigh = stage == "holland" || stage == "senior"
        // The lists are checked in order and the first hit wins, so "机器人编程" lands in the explore
        // branch through "机器人" before the stem list is reached.
        when {
            listOf("乐高", "模型", "创客", "航模", "修理", "动手", "机器人").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "explore", "R")
            listOf("绘画", "钢琴", "乐器", "舞蹈", "书法", "摄影", "艺术").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "create", "A")
            listOf("篮球", "足球", "游泳", "田径", "乒乓", "武术", "滑冰", "运动").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "sport", "R")
            listOf("编程", "科学", "奥数", "棋", "实验", "数理").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "stem", "I")
            listOf("绘本", "英语", "演讲", "写作", "辩论", "阅读", "语言").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "language", "S")
            // This branch comes before the E branch, so "小记者" is scored as social, not E.
            listOf("社团", "志愿", "戏剧", "记者", "合作").any { hobby.contains(it) } ->
                return guessHobbyDimensionChildOr(isHigh, "social", "S")
            // E and C answers ignore the stage: "主持" gives "E" even for a primary student.
            listOf("商赛", "主持", "策划").any { hobby.contains(it) } -> return "E"
            listOf("整理", "收纳", "信息学").any { hobby.contains(it) } -> return "C"
        }
        // 兜底：与已知兴趣关联
        val all = listOf("explore", "create", "sport", "stem", "language", "social", "R", "I", "A", "S", "E", "C")
        for (key in all) {
            if (hobbiesFor(key).any { h -> h == hobby || hobby.contains(h) || h.contains(hobby) }) {
                // For high stages the multi-letter child keys map to a Holland letter, with
                // language and social going to S; single letters are returned as they are.
                return if (isHigh && key.length > 1) when (key) {
                    "explore" -> "R"; "create" -> "A"; "sport" -> "R"; "stem" -> "I"
                    else -> "S"
                } else key
            }
        }
        // Nothing matched, so the hobby counts as social, or S at high stages; "户外探索" ends up
        // here.
        return guessHobbyDimensionChildOr(isHigh, "social", "S")
    }

    // Child stages keep the child dimension key; high stages take the Holland letter.
    private fun guessHobbyDimensionChildOr(isHigh: Boolean, childKey: String, hollandKey: String): String =
        if (isHigh) hollandKey else childKey

    /**
     * Assembles the hobby-based report with the same field names analyze writes, so storage,
     * sharing and comparison treat both kinds alike.
     */
    private fun buildHobbyReport(
        stage: String,
        primary: String,
        secondary: String,
        scores: JSONObject,
        ranked: List<Map.Entry<String, Int>>,
        hobbies: List<String>,
        hobbyScores: Map<String, Int>
    ): JSONObject {
        val top = primary
        val secondTop = secondary
        // Because primary is the top-ranked key and scores are scaled to it, pScore is always 100
        // here.
        val pScore = scores.optInt(top)
        // Example: ranked explore, create, sport maps to R, A, R; distinct leaves "RA".
        val hollandFromRank = hollandFromRanked(ranked.map { it.key })
        val primaryName = dimNames[top] ?: top
        val secondName = dimNames[secondTop] ?: secondTop
        // Five hobbies print as the first three plus "等"; three or fewer print in full.
        val hobbySummary = hobbies.take(3).joinToString("、") + if (hobbies.size > 3) "等" else ""
        val portrait =
            "根据已选爱好（$hobbySummary），当前更突出「$primaryName」，其次是「$secondName」。" +
                "本报告由兴趣标签分析生成，可再做学段测评交叉验证。"
        val growth = growthAdviceFor(stage)
        val milestones = milestonesFor(stage)
        val allTypes = JSONArray()
        for (e in ranked) {
            allTypes.put(
                JSONObject()
                    .put("code", e.key)
                    .put("name", dimNames[e.key] ?: e.key)
                    .put("icon", dimIcons[e.key] ?: "⭐")
                    .put("score", scores.optInt(e.key))
            )
        }
        // Chosen hobbies come first, then default tags for the primary dimension, repeats removed,
        // at most eight.
        val topH = (hobbies + hobbiesFor(top)).distinct().take(8)
        val subjectSuggest = subjectSuggestions(top, secondTop)
        // reportSource "hobbies" is what portraitSummary and shareText check to label this report.
        return JSONObject()
            .put("stage", stage)
            .put("stageName", stageName(stage))
            .put("primaryType", top)
            .put("secondaryType", secondTop)
            .put("primaryScore", pScore)
            .put("hollandCode", hollandFromRank)
            .put("typeScores", scores)
            .put("scores", JSONObject().apply { hobbyScores.forEach { (k, v) -> put(k, v) } })
            .put("allTypes", allTypes)
            .put("topHobbies", JSONArray(topH))
            .put("suitableMajors", JSONArray(majorsFor(top)))
            .put("recommendedMajors", majorCards(top, secondTop))
            .put("trainingClasses", trainingFor(top, stage))
            .put("subjectSuggestions", JSONArray(subjectSuggest))
            .put("subjectAdvice", subjectAdviceText(top, secondTop))
            .put("portrait", portrait)
            .put("growthAdvice", growth)
            .put(
                "parentTips",
                "少问“考第几”，多问“今天哪件事想再试一次”。连续 8 周仍主动，再考虑加码兴趣班。"
            )
            .put("nextMilestones", JSONArray(milestones))
            .put("description", "$portrait$growth")
            .put("aiSource", "local")
            .put("reportSource", "hobbies")
            .put("collectedHobbies", JSONArray(hobbies))
            .put("completedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date()))
    }

    /**
     * primary and xiaoshengchu share the same advice; unmatched stages get a general observation
     * note.
     */
    private fun growthAdviceFor(stage: String): String = when (stage) {
        "xiaoshengchu", "primary" -> "小学阶段以玩中学为主：选 1 个最喜欢的方向，每周固定 1 次低压力体验，避免兴趣班叠罗汉。"
        "junior" -> "初中可兼顾特长与主课节奏：特长每周 2–4 小时，先保证睡眠，再考虑竞赛或校队。"
        "mi" -> "多元智能强调优势组合：用强项带动弱项，避免只练单一竞赛项目。"
        "mbti" -> "学习风格只作观察参考：环境与任务可微调，不必贴固定人格标签。"
        "holland", "senior" -> "用 Holland 代码对照选科与专业，结合位次做冲稳保，而不是只看热门专业名字。"
        "subject" -> "学科偏好仅供选科示意，须结合本省规则与成绩优势，不承诺录取。"
        "career" -> "职业锚可帮助缩小方向，大学专业仍要以兴趣可持续与就业现实交叉验证。"
        "values" -> "价值观会随年龄变化；升学决策时把「成就/安定/自主」说清楚，再对照专业与城市。"
        else -> "保持每周观察记录，兴趣班加码前先确认连续主动 8–12 周。"
    }

    private fun milestonesFor(stage: String): List<String> {
        // "senior" has no branch of its own and falls to else, which holds the same three
        // milestones as holland.
        return when (stage) {
            "xiaoshengchu", "primary" -> listOf(
                "4周：每周固定 1 次低压力体验，观察是否主动提起",
                "12周：仍开心则考虑兴趣班或家庭项目加码",
                "一年：形成稳定爱好，避免同时开过多兴趣班"
            )
            "junior" -> listOf("4周：特长练习与主课节奏试跑，保证睡眠",
                "12周：评估是否适合校队/竞赛，负担可控再加码",
                "一年：形成可写进简历的一项特长")
            "mi" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            "mbti" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            "holland" -> listOf("4周：对照 Holland 代码浏览专业目录",
                "12周：结合位次做冲稳保专业清单",
                "一年：参加开放日/夏令营验证真实兴趣")
            "subject" -> listOf("4周：对照本省选科规则核对偏好科目",
                "12周：结合期中成绩微调组合",
                "一年：用真实成绩验证选科可持续性")
            "career" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            "values" -> listOf("4周：把结果当成观察清单，不贴标签",
                "12周：与学段测评交叉对照",
                "一年：再测一次看变化，而不是一次定终身")
            else -> listOf("4周：对照 Holland 代码浏览专业目录",
                "12周：结合位次做冲稳保专业清单",
                "一年：参加开放日/夏令营验证真实兴趣")
        }
    }

    // Interest analysis entry point, the per-stage major and hobby lists, and the helpers
    // that turn raw answers into scores and a JSON report.
    fun analyze(
        stageRaw: String,
        answers: Map<String, String>,
        hobbies: List<String> = emptyList(),
    ): JSONObject {
        // Aliases resolve here, and the same code drives bank choice, scaling and the
        // stage-specific fields below.
        val stage = normalize(stageRaw)
        val qs = questions(stage)
        // A linked map keeps dimensions in the order of the bank, which decides ties after
        // sorting.
        val scores = linkedMapOf<String, Int>()
        for (question in qs) {
            val dim = question.optString("dimension")
            // The id was stored as an Int, so optString returns it as text such as "101", matching
            // the draft's answer keys.
            val qid = question.optString("id").ifBlank { question.optString("questionId") }
            // Unanswered questions add 0 and still count toward the dimension's maximum.
            val add = answerValue(answers[qid])
            scores[dim] = (scores[dim] ?: 0) + add
        }

        // The sort is stable, so tied dimensions keep bank order; an all-zero primary run makes
        // "explore" primary.
        val sorted = scores.entries.sortedByDescending { it.value }
        // "S" is used only if the bank produced no dimensions.
        val primary = sorted.firstOrNull()?.key ?: "S"
        val secondary = sorted.getOrNull(1)?.key ?: primary
        val typeScores = JSONObject()
        for ((dim, raw) in scores) {
            // Number of questions in this dimension, kept at least 1 so the divisor is never zero.
            val qCount = qs.count { it.optString("dimension") == dim }.coerceAtLeast(1)
            // Each question counts as worth 5 points, or 2 for the A/B/C options of the senior and
            // holland banks. For example, 3 five-point questions with a raw total of 6 give
            // 6*100/15 = 40. Only the top end is capped at 100.
            val perQ = if (stage == "senior" || stage == "holland") 2 else 5
            // Senior example: answers A, A, B on one dimension give 2+2+1 = 5, and 5*100/(3*2) =
            // 83.3 rounds to 83.
            typeScores.put(dim, (raw * 100f / (qCount * perQ)).roundToInt().coerceAtMost(100))
        }
        val primaryScore = typeScores.optInt(primary)
        // Only single-letter keys count, so banks without RIASEC letters get an empty code; the
        // top three in score order are joined.
        val hollandRaw = sorted.map { it.key }.filter { it.length == 1 }.take(3).joinToString("")

        val portrait = "当前更突出「${dimNames[primary] ?: primary}」，其次是「${dimNames[secondary] ?: secondary}」。建议当成长期观察的种子，而不是一次性标签。"
        // Subject stage only: display names of the top three, for example "物理+化学+生物"; it also
        // replaces subjectSuggestions further down.
        val subjectCombo = if (stage == "subject") sorted.map { dimNames[it.key] ?: it.key }.take(3).joinToString("+") else ""
        val valueProfile = if (stage == "values") sorted.take(3).map { dimNames[it.key] ?: it.key } else emptyList()
        val topIntelligences = if (stage == "mi") sorted.take(3).map { dimNames[it.key] ?: it.key } else emptyList()
        // Each letter compares the raw sums of its pair, and ties go to E, S, T and J because of
        // the >= test.
        val mbtiCode = if (stage == "mbti") {
            buildString {
                append(if ((scores["EI_E"] ?: 0) >= (scores["EI_I"] ?: 0)) "E" else "I")
                append(if ((scores["SN_S"] ?: 0) >= (scores["SN_N"] ?: 0)) "S" else "N")
                append(if ((scores["TF_T"] ?: 0) >= (scores["TF_F"] ?: 0)) "T" else "F")
                append(if ((scores["JP_J"] ?: 0) >= (scores["JP_P"] ?: 0)) "J" else "P")
            }
        } else ""
        val growthAdvice = growthAdviceFor(stage)
        val milestones = milestonesFor(stage)

        val allTypes = JSONArray()
        for ((dim, _) in sorted) {
            allTypes.put(
                JSONObject()
                    .put("code", dim)
                    .put("name", dimNames[dim] ?: dim)
                    .put("icon", dimIcons[dim] ?: "⭐")
                    .put("score", typeScores.optInt(dim)),
            )
        }

        // Caller-supplied hobbies come first, then defaults for the primary dimension, repeats
        // removed, at most eight.
        val topHobbies = (hobbies + hobbiesFor(primary)).distinct().take(8)
        val suggestions = subjectSuggestions(primary, secondary)

        // "scores" keeps the raw sums while "typeScores" holds the 0–100 values that
        // compareLatestTwo and allTypes use.
        val result = JSONObject()
            .put("stage", stage)
            .put("stageName", stageName(stage))
            .put("primaryType", primary)
            .put("secondaryType", secondary)
            .put("primaryScore", primaryScore)
            .put("hollandCode", if (stage == "holland" || stage == "senior") hollandRaw.ifBlank { "SAI" } else hollandRaw)
            .put("typeScores", typeScores)
            .put("scores", JSONObject().also { jo -> for ((k, v) in scores) jo.put(k, v) })
            .put("allTypes", allTypes)
            .put("topHobbies", JSONArray(topHobbies))
            .put("suitableMajors", JSONArray(majorsFor(primary)))
            .put("recommendedMajors", majorCards(primary, secondary))
            .put("trainingClasses", trainingFor(primary, stage))
            .put("subjectSuggestions", JSONArray(if (subjectCombo.isNotBlank()) subjectCombo.split("+") else suggestions))
            .put("subjectAdvice", subjectAdviceText(primary, secondary))
            .put("portrait", portrait)
            .put("growthAdvice", growthAdvice)
            .put(
                "parentTips",
                "少问“考第几”，多问“今天哪件事想再试一次”。连续 8 周仍主动，再考虑加码兴趣班。",
            )
            .put("nextMilestones", JSONArray(milestones))
            .put(
                "description",
                portrait + growthAdvice,
            )
            .put("aiSource", "local")
            .put("collectedHobbies", JSONArray(hobbies))
            .put("completedAt", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date()))

        // These stage-specific fields are added only when they have content, so mergeServer can
        // fill them from the server for other reports.
        if (mbtiCode.isNotBlank()) {
            result.put("mbtiCode", mbtiCode)
            result.put("styleSummary", "示意学习风格代码 $mbtiCode，仅供观察学习环境偏好。")
        }
        if (subjectCombo.isNotBlank()) {
            result.put("subjectCombo", subjectCombo)
            result.put("subjectSummary", "偏好科目示意：$subjectCombo（须结合本省规则与成绩）")
        }
        if (valueProfile.isNotEmpty()) {
            result.put("valueProfile", JSONArray(valueProfile))
        }
        if (topIntelligences.isNotEmpty()) {
            result.put("topIntelligences", JSONArray(topIntelligences))
        }
        // Career reports name the top anchor using its display label, falling back to the raw key.
        if (stage == "career") {
            result.put("careerAnchorName", dimNames[primary] ?: primary)
            result.put("careerSummary", "当前更偏向「${dimNames[primary] ?: primary}」职业锚，可作专业方向参考。")
        }
        return result
    }

    /**
     * Each call fetches the preferences through the Android API; all storage here goes through
     * this one file in private mode.
     */
    private fun prefs(ctx: Context): SharedPreferences = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    // Letter answers score A=2, B=1, C=0; anything else is read as a number, otherwise 0.
    private fun answerValue(ans: String?): Int {
        // Null, empty and whitespace-only answers all score 0.
        val s = ans?.trim().orEmpty()
        if (s.isEmpty()) return 0
        // Letters are matched case-insensitively, so "a" scores 2. Other text is parsed as an
        // integer, so Likert "4" scores 4; non-numeric text scores 0.
        return when (s.uppercase(Locale.ROOT)) {
            "A" -> 2
            "B" -> 1
            "C" -> 0
            else -> s.toIntOrNull() ?: 0
        }
    }

    /**
     * Match rates are synthetic: primary majors start at 92 and drop 4 each; secondary majors
     * continue from there, drop 3 and never go below 60.
     */
    private fun majorCards(primary: String, secondary: String): JSONArray {
        val arr = JSONArray()
        var rate = 92
        for (name in majorsFor(primary)) {
            arr.put(JSONObject().put("name", name).put("matchRate", rate))
            rate -= 4
        }
        for (name in majorsFor(secondary)) {
            // Example with four majors each: primary gets 92, 88, 84, 80; secondary then gets 76,
            // 73, 70, 67. When secondary equals primary the same names appear again at these lower
            // rates.
            arr.put(JSONObject().put("name", name).put("matchRate", max(60, rate)))
            rate -= 3
        }
        return arr
    }

    /**
     * Child keys and Holland letters with the same meaning share a list; unknown codes get a
     * two-item default.
     */
    fun majorsFor(code: String): List<String> = when (code) {
        "A", "create" -> listOf("视觉传达", "音乐表演", "广播电视编导", "产品设计")
        "sport" -> listOf("体育教育", "运动训练", "康复治疗")
        "explore" -> listOf("机械工程", "电气工程", "土木工程", "车辆工程")
        "R" -> listOf("机械工程", "电气工程", "土木工程", "车辆工程")
        "language" -> listOf("汉语言文学", "英语", "新闻学", "翻译")
        "C" -> listOf("会计学", "审计学", "信息管理", "财务管理")
        "E" -> listOf("工商管理", "市场营销", "金融学", "电子商务")
        "stem", "I" -> listOf("计算机科学", "数学", "物理学", "人工智能")
        "social", "S" -> listOf("教育学", "心理学", "护理学", "社会工作")
        else -> listOf("教育学", "计算机科学")
    }

    /**
     * These tags feed topHobbies, trainingFor and the fallback matching in guessHobbyDimension, so
     * editing them changes all three.
     */
    fun hobbiesFor(code: String): List<String> = when (code) {
        "sport" -> listOf("篮球/足球", "游泳", "田径", "乒乓球")
        "explore", "R" -> listOf("乐高/模型", "创客动手", "航模", "修理小家电")
        "language" -> listOf("绘本阅读", "英语绘本", "演讲", "写作坊")
        "create", "A" -> listOf("绘画", "钢琴/乐器", "舞蹈", "书法", "主持")
        "social", "S" -> listOf("社团组织", "志愿服务", "辩论", "戏剧社")
        "C" -> listOf("整理收纳挑战", "象棋围棋", "信息学基础")
        "E" -> listOf("模拟商赛", "主持策划", "小记者")
        "stem", "I" -> listOf("编程启蒙", "科学实验", "奥数思维", "机器人")
        else -> listOf("户外探索", "阅读")
    }

    // 按主导兴趣维度生成兴趣班推荐，小学与小升初阶段每周时长较少
    private fun trainingFor(code: String, stage: String): JSONArray {
        // One class per default hobby tag of the code, up to four.
        val arr = JSONArray()
        // Primary and xiaoshengchu get the lighter weekly load; every other stage gets 2–4 hours.
        val hours = if (stage == "primary" || stage == "xiaoshengchu") "1-2小时" else "2-4小时"
        val typeName = dimNames[code] ?: code
        hobbiesFor(code).take(4).forEach { hobby ->
            arr.put(JSONObject()
                .put("name", "${hobby}兴趣班")
                .put("hobby", hobby)
                .put("stage", stage)
                .put("typeCode", code)
                .put("typeName", typeName)
                .put("weeklyHours", hours)
                .put("reason", "匹配主导兴趣「$typeName」")
                .put("principle", "兴趣优先、负担可控、持续观察 8-12 周再加码"))
        }
        return arr
    }

    // 将维度代码或霍兰德字母映射为单个霍兰德字母，无法识别时返回 null
    fun toHollandLetter(code: String): String? = when (code) {
        "R", "I", "A", "S", "E", "C" -> code
        "create" -> "A"
        "stem" -> "I"
        "explore" -> "R"
        "language", "social" -> "S"
        "sport" -> "R"
        else -> null
    }

    /**
     * Dimensions with no letter are skipped and repeats keep their first position, so the result
     * has at most three letters and may be shorter or empty.
     */
    fun hollandFromRanked(rankedCodes: List<String>): String =
        rankedCodes.mapNotNull { toHollandLetter(it) }.distinct().take(3).joinToString("")

    private fun jsonStringList(any: Any?): List<String> {
        // Anything that is not a JSONArray, including null, gives an empty list.
        val array = any as? JSONArray ?: return emptyList()
        // Blank entries are dropped.
        return (0 until array.length()).mapNotNull { array.optString(it).takeIf(String::isNotBlank) }
    }

    /**
     * The code and the name are each written under two keys.
     */
    private fun stage(code: String, name: String, ages: String, desc: String, icon: String, duration: Int, total: Int) =
        JSONObject()
            .put("code", code)
            .put("stage", code)
            .put("name", name)
            .put("title", name)
            .put("ages", ages)
            .put("description", desc)
            .put("icon", icon)
            .put("durationMinutes", duration)
            .put("totalQuestions", total)

    /**
     * A getter, not a stored value, so every question receives its own new array and editing one
     * question's options leaves the others untouched.
     */
    private val likert get() = JSONArray()
        .put(JSONObject().put("value", "1").put("text", "完全不像我"))
        .put(JSONObject().put("value", "2").put("text", "不太像"))
        .put(JSONObject().put("value", "3").put("text", "一般"))
        .put(JSONObject().put("value", "4").put("text", "比较像"))
        .put(JSONObject().put("value", "5").put("text", "非常像我"))

    /**
     * Also rebuilt on each access; these A/B/C values are the ones answerValue scores as 2, 1 and
     * 0.
     */
    private val hollandOpt get() = JSONArray()
        .put(JSONObject().put("value", "A").put("text", "喜欢 / 符合"))
        .put(JSONObject().put("value", "B").put("text", "一般"))
        .put(JSONObject().put("value", "C").put("text", "不喜欢 / 不符合"))

    /**
     * The id is written under both id keys and the dimension under both dimension keys; analyze
     * reads "dimension" and "id", falling back to "questionId".
     */
    private fun q(id: Int, type: String, text: String, category: String, holland: Boolean) =
        JSONObject()
            .put("id", id)
            .put("questionId", id)
            .put("dimension", type)
            .put("type", type)
            .put("question", text)
            .put("questionText", text)
            .put("category", category)
            .put("typeName", dimNames[type] ?: type)
            .put("typeIcon", dimIcons[type] ?: "⭐")
            .put("options", if (holland) hollandOpt else likert)

    /**
     * delta is the newer score minus the older one, and newer is the score in the latest report, 0
     * if it lacks the dimension.
     */
    data class DimDelta(val name: String, val icon: String, val delta: Int, val newer: Int)

    /**
     * newer is history index 0 and older is index 1.
     */
    data class HistoryCompare(val newer: JSONObject, val older: JSONObject, val deltas: List<DimDelta>)

    /**
     * One catalog group: a label and its selectable hobby tags.
     */
    data class HobbyGroup(val group: String, val items: List<String>)

    /**
     * Title and subtitle strings built by portraitSummary.
     */
    data class PortraitSummary(val title: String, val subtitle: String)

    /**
     * track is null when no saved report, no suggestion or no option matched; electives may be
     * empty.
     */
    data class SubjectPrefill(val track: String?, val electives: List<String>)
}
