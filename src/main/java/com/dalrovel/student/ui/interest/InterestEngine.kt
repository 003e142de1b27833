package com.dalrovel.student.ui.interest

import org.json.JSONObject

/**
 * Holds the question banks and display tables as one shared instance. dimNames and dimIcons list
 * the same set of keys, and every dimension key used in a question bank appears in both. A new
 * dimension key needs an entry in each map.
 */
object InterestEngine {

    /**
     * Every place that reads or writes an entry must use these exact strings, so change a key
     * everywhere at once.
     */
    private const val KEY_DRAFT = "draft"
    private const val KEY_HISTORY = "history"
    private const val KEY_HOBBIES = "collected_hobbies"
    private const val KEY_RESULT = "last_result"
    /**
     * Upper bound for the history list.
     */
    private const val MAX_HISTORY = 8
    private const val PREF = "zyb_interest"

    // ═══════════════════════════════════════════════════════
    // 爱好收藏：预设维度
    // ═══════════════════════════════════════════════════════

    private val hobbyCatalog: List<HobbyGroup> = listOf(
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
        // Twelve items, two for each of the six keys explore, create, sport, social, stem and
        // language, with ids 101 to 112. The hundreds digit marks the bank (1, 2 or 3), so ids
        // stay unique across all three lists. Built on first access only.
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
        // Coverage is uneven: create has three items (205, 206, 212) and sport only one (207),
        // while the others have two each. The fourth argument is a group label and need not match
        // the key; stem and language items here are all labelled 学科兴趣.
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
        // Mixes two key families: one item each for the six letters R, I, A, S, E and C (301 to
        // 306), then one each for six keys shared with the younger banks (307 to 312). Both
        // families have names and icons in the tables above.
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
}
