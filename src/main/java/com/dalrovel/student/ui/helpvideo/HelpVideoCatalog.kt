/*
 * Holds a fixed, ordered list of help videos and finds one either by its id or by the page the
 * user is on. The page lookup first matches the guide key against each video's guide keys, then
 * falls back to matching the route against route prefixes. In both passes the first video in list
 * order wins. The list is the only shared state and is read-only.
 */
package com.dalrovel.student.ui.helpvideo

import com.dalrovel.student.R

object HelpVideoCatalog {
    /**
     * Order matters because forPage returns the first match, so reordering entries can change
     * which video a page shows. Entries without guideKeys can only be reached by route or through
     * byId.
     */
    val all: List<HelpVideo> = listOf(
        HelpVideo(
            id = "help_01_home",
            raw = R.raw.help_01_home,
            title = "认识首页",
            desc = "今日建议、常用功能宫格、升学路径与学段切换",
            seconds = 57,
            guideKeys = setOf("android-home"),
            routePrefixes = setOf("home"),
        ),
        HelpVideo(
            id = "help_02_university",
            raw = R.raw.help_02_university,
            title = "查大学院校",
            desc = "搜索学校、按层次筛选、查看院校详情",
            seconds = 34,
            guideKeys = setOf("android-university"),
            routePrefixes = setOf("university"),
        ),
        HelpVideo(
            id = "help_03_majors",
            raw = R.raw.help_03_majors,
            title = "查学科专业",
            desc = "按学历层次浏览门类、专业类和开设院校",
            seconds = 37,
            guideKeys = setOf("android-discipline"),
            routePrefixes = setOf("discipline", "majors"),
        ),
        HelpVideo(
            id = "help_04_ai",
            raw = R.raw.help_04_ai,
            title = "问小愿助手",
            desc = "推荐问题、输入提问、查看回答",
            seconds = 30,
            guideKeys = setOf("android-ai"),
            routePrefixes = setOf("ai"),
        ),
        HelpVideo(
            id = "help_05_profile",
            raw = R.raw.help_05_profile,
            title = "登录与我的",
            desc = "个人中心、报告入口、帮助与操作视频",
            seconds = 38,
            routePrefixes = setOf("profile", "login", "settings", "helpVideos"),
        ),
        HelpVideo(
            id = "help_06_recommend",
            raw = R.raw.help_06_recommend,
            title = "生成高考志愿",
            desc = "填省份与分数、选科目，生成冲稳保报告",
            seconds = 61,
            guideKeys = setOf("android-recommend", "android-report"),
            routePrefixes = setOf("recommend", "report", "myReports", "payment"),
        ),
        HelpVideo(
            id = "help_07_zhongkao",
            raw = R.raw.help_07_zhongkao,
            title = "中考志愿",
            desc = "选择城市、填写成绩，查看中考冲稳保",
            seconds = 47,
            guideKeys = setOf("android-zhongkao", "android-zhongkao-score"),
            routePrefixes = setOf("zhongkao", "chushenggao"),
        ),
        HelpVideo(
            id = "help_08_graduate",
            raw = R.raw.help_08_graduate,
            title = "考研保研读博",
            desc = "填写本科背景与目标，生成升学规划报告",
            seconds = 44,
            guideKeys = setOf("android-graduate-form", "android-graduate-result"),
            routePrefixes = setOf("graduate"),
        ),
        HelpVideo(
            id = "help_09_stage",
            raw = R.raw.help_09_stage,
            title = "切换学段与年龄",
            desc = "设置学段和年龄，首页按学段展示不同内容",
            seconds = 45,
            routePrefixes = setOf("stageAgeSetup", "stageAgeSetupBack", "stageAge", "stageSetup", "stageProfile"),
        ),
    )

    /**
     * Null, empty or blank ids return null without scanning. Otherwise the result is the first
     * video whose id equals the key exactly, or null if none does.
     */
    fun byId(id: String?): HelpVideo? = id?.takeIf { it.isNotBlank() }?.let { key -> all.firstOrNull { it.id == key } }

    /** 按当前页面选一条：优先引导 ID，其次路由 */
    fun forPage(guideKey: String?, route: String): HelpVideo? {
        if (!guideKey.isNullOrBlank()) {
            // A non-blank guide key that no video lists falls through to the route check instead
            // of returning null.
            all.firstOrNull { guideKey in it.guideKeys }?.let { return it }
        }
        // A blank route is treated as "home", so it resolves to help_01_home.
        val r = route.ifBlank { "home" }
        // A prefix matches the whole route, or a route that continues with "/" or "?". So
        // "graduate/result" and "report?id=3" match "graduate" and "report", but "reportList"
        // matches nothing. The result is null when no prefix fits.
        return all.firstOrNull { video ->
            video.routePrefixes.any { prefix -> r == prefix || r.startsWith("$prefix/") || r.startsWith("$prefix?") }
        }
    }
}
