package com.dalrovel.student.ui.interest

import org.json.JSONObject

/**
 * Each bank uses its own id range (4xx, 5xx, 6xx, 7xx, 8xx), so an id is unique across all banks.
 * Each list is built only on first access, and Kotlin's default lazy mode is synchronized.
 */
object InterestEngine {

    // Holland (RIASEC) questions for senior students, three per dimension
    private val seniorQs: List<JSONObject> by lazy {
        // Only this bank passes true as the last argument to q. The ids run 401–418 in R, I, A, S,
        // E, C order.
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

    /**
     * There are six keys, each with exactly two items.
     */
    private val valuesQs: List<JSONObject> by lazy {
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

    /**
     * Only the physics items carry 首选参考; every other subject is 再选参考. Politics and tech have one
     * item each and the rest have two, so a raw sum caps at 1 for them versus 2 for the others.
     */
    private val subjectQs: List<JSONObject> by lazy {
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

    /**
     * There are six anchor keys, each with exactly two items.
     */
    private val careerQs: List<JSONObject> by lazy {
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
}
