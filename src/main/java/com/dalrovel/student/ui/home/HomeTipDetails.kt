/*
 * Serves fixed, in-memory advice content for the home screen's tips: given a tip id, it returns
 * the full detail that a detail screen can render. Each entry combines a drawable resource, a
 * ZybColors tone, a headline and a "why" paragraph with three icon-labelled points, ordered steps,
 * pitfalls and one TipCta destination. Of the eleven entries, six CTA kinds appear (Recommend,
 * Interest, University, Ai, Zhongkao and Graduate), so several tips share a destination. Data
 * flows one way only: callers pass an id to of, which reads the private map. Nothing here changes
 * after construction, so no call order is required.
 */
package com.dalrovel.student.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AltRoute
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Work

import com.dalrovel.student.R
import com.dalrovel.student.ui.theme.ZybColors

/**
 * 首页提示的详情内容，按提示 id 查找：一张配图 + 几个内容点 + 步骤、避坑与关联推荐 CTA。
 */
object HomeTipDetails {
    /**
     * Returns the entry whose id field matches the argument exactly, using a plain map get.
     * Matching is case-sensitive and no trimming is done, so of("t-zk") yields the 中考 entry with
     * TipCta.Zhongkao, while of("T-ZK"), of(" t-zk") or an unknown id yield null. Callers must
     * therefore handle null as "no detail for this tip", for example by not opening a detail view.
     * The lookup never throws. It returns the same shared TipDetail instance on every call for a
     * given id, and never a fresh copy.
     */
    fun of(id: String): TipDetail? = all[id]

    /**
     * Built once, the first time HomeTipDetails is accessed. That first access constructs all
     * eleven entries, including their icon vectors, not just the one requested. The key is each
     * entry's own id field, taken by associateBy. A duplicated id would not fail: the later entry
     * silently replaces the earlier one, and the map ends up with fewer entries than the list.
     * Keep every id unique when adding a tip, and make it equal to the id the home screen passes
     * to of. Otherwise the tip appears in the list but its detail lookup returns null. The order
     * of entries in this list does not affect lookup. The numbered comments above each entry are
     * labels only and are never read.
     */
    private val all: Map<String, TipDetail> = listOf(
        // 1 高考按位次报志愿
        TipDetail(
            id = "t-prov", image = R.drawable.img_tip_prov, tone = ZybColors.primary,
            headline = "分数只有放进本省的一分一段表里才有意义",
            why = "各省试卷、科目组合和考生人数不同，同一分数在不同省份对应的位次差别很大。院校按省份分配招生计划，录取时比的是本省位次，不是分数本身。",
            points = listOf(
                TipPoint(Icons.Default.Leaderboard, "看位次，不只看分数", "用本省一分一段表把分数换算成位次，再对比院校往年的录取位次。"),
                TipPoint(Icons.Default.Category, "确认科类与批次", "物理类、历史类（或文理科）分开排名，本科批与专科批也分开录取。"),
                TipPoint(Icons.Default.Policy, "以本省政策为准", "志愿数量、填报单位（院校专业组或专业+院校）各省不同，以本省考试院公布为准。"),
            ),
            steps = listOf("在推荐页选择高考省份和科类", "填写总分，系统换算本省位次", "按位次对照院校往年录取情况，再定目标"),
            pitfalls = listOf("拿外省的录取分数和自己的分数直接比较", "只看去年的分数线，不看位次变化"),
            cta = TipCta.Recommend,
        ),
        // 2 冲稳保
        TipDetail(
            id = "t-cwb", image = R.drawable.img_tip_cwb, tone = ZybColors.secondary,
            headline = "用梯度分散风险，让每个志愿都有用",
            why = "平行志愿按「分数优先、遵循志愿」投档，每个考生只投档一次。全部填热门校容易落空，全部求稳又会浪费分数。",
            points = listOf(
                TipPoint(Icons.Default.RocketLaunch, "冲：争取更好结果", "往年录取位次略高于自己的院校，录取机会不大，但能争取更好的学校。"),
                TipPoint(Icons.Default.Verified, "稳：录取的主力", "往年录取位次和自己接近的院校，是最可能录取的一档。"),
                TipPoint(Icons.Default.Shield, "保：确保有学可上", "往年录取位次明显低于自己的院校，用来兜底。"),
            ),
            steps = listOf("按位次把目标院校分成冲、稳、保三档", "按本省可填志愿数分配各档，稳和保占多数", "从冲到保依次排列，保底也选自己愿意去的院校"),
            pitfalls = listOf("把保底院校排在前面，冲刺志愿就失去了意义", "不服从专业调剂，分数够了也可能被退档"),
            cta = TipCta.Recommend,
        ),
        // 3 选科与兴趣
        TipDetail(
            id = "t-sub", image = R.drawable.img_tip_sub, tone = ZybColors.amber,
            headline = "选科决定了你能报哪些专业",
            why = "新高考下，很多专业对选考科目有要求，比如不少理工、医学类专业要求选物理或化学。选科不符合要求的专业，分数再高也不能报。",
            points = listOf(
                TipPoint(Icons.Default.Science, "先看专业要求", "查目标专业的选科要求，确认哪些科目必须选。"),
                TipPoint(Icons.Default.Psychology, "兴趣与优势结合", "参考兴趣测评和各科成绩，选既喜欢又擅长的科目。"),
                TipPoint(Icons.Default.AltRoute, "给自己留余地", "方向还没定时，优先选能覆盖更多专业的组合。"),
            ),
            steps = listOf("完成兴趣测评，拿到选科建议", "对照目标院校专业组的选科要求", "填报时逐个核对专业组，避免选科不符"),
            pitfalls = listOf("只看哪科容易拿高分来选科", "填报时没核对专业组的选科要求"),
            cta = TipCta.Interest,
        ),
        // 4 幼儿园报名看什么
        TipDetail(
            id = "t-kg", image = R.drawable.img_tip_kg, tone = ZybColors.primary,
            headline = "择园先看安全和师资，再看名气与距离",
            why = "幼儿园阶段，孩子每天大部分时间在园里度过。园所的安全管理、老师的稳定性和师生比，比特色课程更影响孩子的日常体验。",
            points = listOf(
                TipPoint(Icons.Default.HealthAndSafety, "安全与卫生", "看门禁接送、户外场地、食堂与午睡环境，留意是否有卫生保健人员。"),
                TipPoint(Icons.Default.Groups, "师资与师生比", "了解班级人数、每班配几位老师和保育员，以及老师是否稳定。"),
                TipPoint(Icons.Default.Event, "招生简章与时间", "公办园、普惠园按片区或登记招生，以当地教育局和园所公布的简章为准。"),
            ),
            steps = listOf("列出离家近的公办、普惠和民办园", "实地参观，对照安全、师资和户外活动时间", "按招生简章的时间登记报名，备好材料"),
            pitfalls = listOf("只看特色课程和宣传，不看日常安全管理", "错过登记时间，只能等补录"),
            cta = TipCta.University,
        ),
        // 5 幼小衔接
        TipDetail(
            id = "t-link", image = R.drawable.img_tip_link, tone = ZybColors.secondary,
            headline = "幼小衔接重在习惯和适应，不是提前学课本",
            why = "孩子进入小学后，作息、课堂规则和学习方式都会变化。按教育部相关要求，幼儿园不提前教小学课程，一年级按零起点教学。",
            points = listOf(
                TipPoint(Icons.Default.Bedtime, "作息与自理", "提前调整睡眠和起床时间，练习自己整理书包、上厕所、喝水。"),
                TipPoint(Icons.Default.RecordVoiceOver, "规则与表达", "练习举手发言、听完指令再行动，遇到问题会向老师求助。"),
                TipPoint(Icons.Default.AutoStories, "兴趣与专注", "通过阅读、游戏培养专注力和好奇心，比刷题更有用。"),
            ),
            steps = listOf("大班下学期开始调整作息", "和孩子一起熟悉小学环境和一日流程", "向小愿助手要一份衔接准备清单"),
            pitfalls = listOf("报班提前学拼音、算术，入学后容易对课堂失去兴趣", "只关注知识，忽视情绪和社交适应"),
            cta = TipCta.Ai,
        ),
        // 6 先查政策再问小愿
        TipDetail(
            id = "t-ai", image = R.drawable.img_tip_ai, tone = ZybColors.amber,
            headline = "先查官方政策与攻略，再做关键决定",
            why = "政策原文和志愿攻略能帮你对照规则、时间节点和常见坑。需要一对一追问时，用底部「小愿」Tab 或浮动机器人即可，不必在首页反复找入口。",
            points = listOf(
                TipPoint(Icons.Default.Person, "先看政策库", "按学段和省份筛选官方文件，核对报名与录取规则。"),
                TipPoint(Icons.Default.SwapHoriz, "再看志愿攻略", "对照方法与案例，整理自己的冲稳保思路。"),
                TipPoint(Icons.Default.FactCheck, "关键信息要核实", "招生时间、分数线、名额等以教育局和学校官方公布为准。"),
            ),
            steps = listOf("打开志愿 Tab 里的报考政策", "再看志愿攻略中的方法与避坑", "有具体问题再用底部小愿追问并核实官方渠道"),
            pitfalls = listOf("只问一句很笼统的问题就直接做决定", "把非官方解读当作最终政策"),
            cta = TipCta.Ai,
        ),
        // 7 学段规划
        TipDetail(
            id = "t-stage", image = R.drawable.img_tip_stage, tone = ZybColors.primary,
            headline = "每个学段有自己的关键节点，提前一步看清下一站",
            why = "幼升小、小升初、中考、高考的规则和时间各不相同。提前了解下一学段的招生方式和时间，才能早做准备，不在报名时手忙脚乱。",
            points = listOf(
                TipPoint(Icons.Default.School, "认清当前学段", "在首页选好学段，看到的工具和资讯会跟着变。"),
                TipPoint(Icons.Default.Policy, "了解下一站规则", "片区划分、民办摇号、指标到校、统招等方式，各地不同，以当地公布为准。"),
                TipPoint(Icons.Default.Schedule, "盯住关键时间", "报名、登记、填报志愿都有固定时间窗口，错过很难补救。"),
            ),
            steps = listOf("在首页确认当前学段和城市", "打开学校库，按学段查看招生方式", "把报名和填报时间记进日程"),
            pitfalls = listOf("到报名前才开始了解政策", "照搬外地或往年的规则"),
            cta = TipCta.University,
        ),
        // 8 兴趣匹配
        TipDetail(
            id = "t-interest", image = R.drawable.img_tip_interest, tone = ZybColors.secondary,
            headline = "先弄清自己喜欢什么，再选方向",
            why = "热门方向竞争激烈，也会随时间变化。兴趣和擅长的事更能支撑长期投入。先做兴趣测评，再结合成绩选特长、选科或专业，判断更有依据。",
            points = listOf(
                TipPoint(Icons.Default.Psychology, "先做兴趣画像", "通过测评了解自己的兴趣类型和偏好。"),
                TipPoint(Icons.Default.Leaderboard, "结合成绩和优势", "兴趣要和实际成绩、能力对照，找到既喜欢又能做好的方向。"),
                TipPoint(Icons.Default.AltRoute, "边试边调整", "多参加活动和课程体验，兴趣会变，方向也可以调整。"),
            ),
            steps = listOf("完成兴趣测评，拿到兴趣画像", "对照画像看特长、选科或专业建议", "每学期回顾一次，按需调整"),
            pitfalls = listOf("只因为别人都选就跟风", "做完测评就当结论，不再结合实际"),
            cta = TipCta.Interest,
        ),
        // 9 中考志愿分梯度
        TipDetail(
            id = "t-zk", image = R.drawable.img_tip_zk, tone = ZybColors.amber,
            headline = "中考志愿也要分梯度，别全押热门校",
            why = "很多地方中考分指标到校、统招等不同批次，各批次录取规则不同。志愿全部填热门校，落空后可能只能参加后面批次的补录。",
            points = listOf(
                TipPoint(Icons.Default.RocketLaunch, "冲：略高于自己水平", "往年录取分略高于自己预估分的学校，放在前面争取。"),
                TipPoint(Icons.Default.Verified, "稳：和自己水平接近", "往年录取分和自己接近的学校，是录取的主力。"),
                TipPoint(Icons.Default.Shield, "保：确保有学可上", "往年录取分明显低于自己的学校，用来兜底。"),
            ),
            steps = listOf("了解本地中考批次和指标到校政策", "按预估分把学校分成冲、稳、保三档", "按批次顺序填报，每档都选愿意去的学校"),
            pitfalls = listOf("不了解指标到校规则，错过名额", "保底学校也只填热门校"),
            cta = TipCta.Zhongkao,
        ),
        // 10 研究生升学路径
        TipDetail(
            id = "t-grad", image = R.drawable.img_tip_grad, tone = ZybColors.primary,
            headline = "先定升学路径，再倒排时间线",
            why = "保研看本科成绩排名、科研和竞赛，通常在大三前后就要准备；考研看初试和复试，备考一般要一年左右。路径不同，准备的重点和时间完全不同。",
            points = listOf(
                TipPoint(Icons.Default.Verified, "评估保研机会", "了解本校推免名额和条件，看自己的成绩排名是否接近。"),
                TipPoint(Icons.Default.Flag, "确定目标院校层次", "结合本科背景和成绩，选冲、稳、保不同层次的目标院校。"),
                TipPoint(Icons.Default.Schedule, "倒排时间线", "从报名、初试或夏令营时间往前推，排出每个阶段的任务。"),
            ),
            steps = listOf("在考研规划里填写本科背景和成绩", "生成规划报告，看推荐的路径和院校", "按报告里的时间线逐月推进"),
            pitfalls = listOf("保研和考研都想要，最后哪边都没准备好", "只盯名校，不看自己的专业和成绩"),
            cta = TipCta.Graduate,
        ),
        // 11 选专业（研究生）
        TipDetail(
            id = "t-major", image = R.drawable.img_tip_major, tone = ZybColors.secondary,
            headline = "选专业方向时，同时看兴趣、基础和去向",
            why = "研究生阶段的方向会影响之后的工作或深造。只看学校名气，可能选到自己不擅长或不感兴趣的方向。",
            points = listOf(
                TipPoint(Icons.Default.School, "看本科基础", "优先选和本科专业衔接的方向，跨专业要评估补课成本。"),
                TipPoint(Icons.Default.Work, "看毕业去向", "了解目标方向的就业行业、岗位和深造比例，可参考院校公布的就业质量报告。"),
                TipPoint(Icons.Default.Psychology, "看兴趣能否持续", "研究生要长期投入同一方向，兴趣能让你坚持下去。"),
            ),
            steps = listOf("列出 2～3 个感兴趣的方向", "对照就业质量报告和课程设置", "在考研规划里选定方向，生成报告"),
            pitfalls = listOf("只看热门专业，不看自己的基础", "跨考前没评估要补的课程"),
            cta = TipCta.Graduate,
        ),
    ).associateBy { it.id }
}
