/*
 * Tracks a seen flag for each guide in the private "cloud_guide" SharedPreferences file and
 * supplies the step lists that guides display. Each flag is stored under PREFIX plus the guide
 * key. shouldShow reads the flag, markSeen sets it, and resetSeen or resetAll remove it so the
 * guide can appear again. Most step lists are fixed vals; reportSteps and universitySteps build
 * theirs from boolean flags that describe what the screen currently allows.
 */
package com.dalrovel.student.ui.guide

import android.content.Context

object CloudGuideCatalog {
    /**
     * Part of every stored flag name, so changing it orphans all existing flags and every guide
     * counts as unseen again.
     */
    private const val PREFIX = "cloud_guide_seen_v3_"

    /**
     * A key that was never stored reads as false, so a new or reset guide returns true here.
     */
    fun shouldShow(context: Context, key: String): Boolean {
        return !context.getSharedPreferences("cloud_guide", Context.MODE_PRIVATE)
            .getBoolean("$PREFIX$key", false)
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
     * shouldShow call right after this already returns false.
     */
    fun markSeen(context: Context, key: String) {
        context.getSharedPreferences("cloud_guide", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("$PREFIX$key", true)
            .apply()
    }

    /**
     * Removing the entry, rather than storing false, restores the never-seen state that shouldShow
     * treats as showable.
     */
    fun resetSeen(context: Context, key: String) {
        context.getSharedPreferences("cloud_guide", Context.MODE_PRIVATE)
            .edit()
            .remove("$PREFIX$key")
            .apply()
    }

    /**
     * Resets only the keys listed here. A flag stored under any other key passed to markSeen stays
     * set.
     */
    fun resetAll(context: Context) {
        listOf(
            "android-home",
            "android-recommend",
            "android-ai",
            "android-graduate-form",
            "android-graduate-result",
            "android-report",
            "android-university",
            "android-zhongkao",
            "android-zhongkao-score",
            "android-discipline",
            "android-toolkit"
        ).forEach { resetSeen(context, it) }
    }

    /**
     * The only list whose steps set hole, pairing each step with a CloudGuideHole value as well as
     * an anchorId.
     */
    val homeSteps = listOf(
        CloudGuideStep(
            title = "高考志愿推荐",
            desc = "点首页卡片「高考志愿推荐」，按步骤填写省份、科目和总分，生成冲稳保方案。",
            action = "点这里：高考志愿推荐",
            hole = CloudGuideHole.RecommendCard,
            anchorId = "homeRecommend"
        ),
        CloudGuideStep(
            title = "查询院校",
            desc = "点底部「院校」标签，按名称搜索大学并查看分数线。",
            action = "点这里：底部「院校」",
            hole = CloudGuideHole.TabUniversity,
            anchorId = "tabUniversity"
        ),
        CloudGuideStep(
            title = "AI 智能问答",
            desc = "点底部「AI」标签，向助手询问院校、专业和录取分数问题。",
            action = "点这里：底部「AI」",
            hole = CloudGuideHole.TabAi,
            anchorId = "tabAi"
        ),
        CloudGuideStep(
            title = "我的与设置",
            desc = "点底部「我的」，可查看资料；设置里可再次打开本操作说明。",
            action = "点这里：底部「我的」",
            hole = CloudGuideHole.TabProfile,
            anchorId = "tabProfile"
        )
    )

    /**
     * These steps set no hole, so hole defaults to None and the steps carry only an anchorId.
     */
    val recommendSteps = listOf(
        CloudGuideStep(
            title = "选择高考省份",
            desc = "先点一个省份芯片，系统会按该省政策计算总分和志愿规则。",
            action = "点这里：省份列表",
            anchorId = "recommendProvince"
        ),
        CloudGuideStep(
            title = "进入下一步",
            desc = "选好省份后点「下一步」，继续填写总分、意向地区和专业。",
            action = "点这里：下一步",
            anchorId = "recommendNext"
        )
    )

    val aiSteps = listOf(
        CloudGuideStep(
            title = "输入问题",
            desc = "在底部输入框写下院校、专业或分数线相关问题。",
            action = "点这里：输入框",
            anchorId = "aiInput"
        ),
        CloudGuideStep(
            title = "发送提问",
            desc = "点右侧「发送」即可提问，AI 会结合招生政策作答。",
            action = "点这里：发送",
            anchorId = "aiSend"
        )
    )

    val graduateFormSteps = listOf(
        CloudGuideStep(
            title = "选择规划类型",
            desc = "先选考研、保研或读博，表单会按类型显示需要填写的项目。",
            action = "点这里：规划类型",
            anchorId = "gradType"
        ),
        CloudGuideStep(
            title = "填写背景信息",
            desc = "本科院校和专业必填；GPA、排名、英语、科研等填得越全，方案越准。",
            action = "点这里：本科背景",
            anchorId = "gradBackground"
        ),
        CloudGuideStep(
            title = "生成规划报告",
            desc = "点「生成规划报告」，约 2 分钟完成；可离开本页，回来在「历史规划」查看。",
            action = "点这里：生成规划报告",
            anchorId = "gradSubmit"
        )
    )

    val graduateResultSteps = listOf(
        CloudGuideStep(
            title = "看懂分析图表",
            desc = "图表按冲刺、稳妥、保底统计院校数量，并对比各院校的录取概率。",
            action = "点这里：数据分析图表",
            anchorId = "gradChart"
        ),
        CloudGuideStep(
            title = "AI 重写段落",
            desc = "对某段内容不满意，点「AI 重写」并写下要求；不满意可「还原上一版」。",
            action = "点这里：AI 重写",
            anchorId = "gradRewrite"
        )
    )

    val zhongkaoRegionSteps = listOf(
        CloudGuideStep(
            title = "选择省份和城市",
            desc = "先点省份，再点城市；各城市中考满分和政策不同，会按所选城市计算。",
            action = "点这里：省份列表",
            anchorId = "zkProvince"
        ),
        CloudGuideStep(
            title = "进入下一步",
            desc = "选好城市后点「下一步」，填写中考总分。",
            action = "点这里：下一步",
            anchorId = "zkNext"
        )
    )

    val zhongkaoScoreSteps = listOf(
        CloudGuideStep(
            title = "填写中考总分",
            desc = "输入预估或实际总分，满分以所选城市为准。",
            action = "点这里：总分",
            anchorId = "zkScore"
        ),
        CloudGuideStep(
            title = "查看可报高中",
            desc = "点按钮后，按你的分数对照本市重点高中参考线，标出冲、稳、保。",
            action = "点这里：查看高中",
            anchorId = "zkView"
        )
    )

    /**
     * Steps are appended in display order. For example, canRegen=false with canDownload=true gives
     * three steps: reportTier, reportCharts and reportDownload. With both flags true there are
     * four, starting with reportAnalysis.
     */
    fun reportSteps(canRegen: Boolean, canDownload: Boolean): List<CloudGuideStep> {
        val list = mutableListOf<CloudGuideStep>()
        if (canRegen) {
            list.add(
                CloudGuideStep(
                    title = "分段解读与 AI 重写",
                    desc = "报告按维度分段解读；对某段不满意，点该段右上角「AI 重写」并写下要求。",
                    action = "点这里：分段解读",
                    anchorId = "reportAnalysis"
                )
            )
        }
        // The tier and chart steps do not depend on either flag, so the result always has at least
        // three steps.
        list.add(
            CloudGuideStep(
                title = "冲稳保分布",
                desc = "这里统计冲刺、稳妥、保底各有几个志愿，建议三档都有，避免滑档。",
                action = "点这里：志愿分布",
                anchorId = "reportTier"
            )
        )
        list.add(
            CloudGuideStep(
                title = "看懂分析图表",
                desc = "图表按报告里的志愿数据绘制，可对比录取概率、参考分和城市分布。",
                action = "点这里：分析图表",
                anchorId = "reportCharts"
            )
        )
        // Both branches use the anchorId "reportDownload", so the final step points at the same
        // anchor whether it offers downloading or unlocking.
        if (canDownload) {
            list.add(
                CloudGuideStep(
                    title = "下载完整报告",
                    desc = "点「下载 PDF 报告」或「下载 Word 报告」，保存后可分享给家人或老师。",
                    action = "点这里：下载报告",
                    anchorId = "reportDownload"
                )
            )
        } else {
            list.add(
                CloudGuideStep(
                    title = "解锁完整报告",
                    desc = "未解锁时每档只展示前 3 个志愿；解锁后可查看全部志愿并下载 PDF / Word。",
                    action = "点这里：解锁报告",
                    anchorId = "reportDownload"
                )
            )
        }
        return list
    }

    /**
     * buildList returns a read-only list. With canSearch=false the result holds only the univTabs
     * step, and with canSearch=true it holds two steps.
     */
    fun universitySteps(canSearch: Boolean) = buildList {
        add(
            CloudGuideStep(
                title = "切换院校类别",
                desc = "先选类别：大学、高职或中小学，下方列表会随之切换。",
                action = "点这里：类别标签",
                anchorId = "univTabs"
            )
        )
        if (canSearch) {
            add(
                CloudGuideStep(
                    title = "搜索院校",
                    desc = "输入院校名称后点「搜索」，点列表里的院校可查看详情和历年分数线。",
                    action = "点这里：搜索框",
                    anchorId = "univSearch"
                )
            )
        }
    }
}
