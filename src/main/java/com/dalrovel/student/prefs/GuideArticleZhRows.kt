/*
 * Holds the fixed, localized text for a guide-article screen as a single read-only table of string
 * rows. The rows cover a title and subtitle, category filter labels led by an "All" entry, an
 * all-provinces filter label, a search hint, empty, load-failure and not-found messages, a short
 * tagline and a closing disclaimer. Nothing here computes or selects a string.
 */
package com.dalrovel.student.prefs

/**
 * Guide article strings; each row holds simplified Chinese, traditional Chinese, English, Japanese and Korean.
 */
object GuideArticleZhRows {
    /**
     * Rows have no keys, so a row can be told apart only by its position in the list or by its
     * text. Inserting, removing or reordering rows shifts the position of every row after the
     * change. Every row shown has exactly five entries in the same language order, and any new row
     * should keep both.
     */
    val rows: List<Array<String>> = listOf(
        arrayOf(
            "志愿攻略",
            "志願攻略",
            "Application Guide",
            "出願ガイド",
            "지원 가이드",
        ),
        arrayOf(
            "填报规则、选科选专业、体检标准与各省滑档案例",
            "填報規則、選科選專業、體檢標準與各省滑檔案例",
            "Admission rules, subjects and majors, physical exam standards and provincial case studies",
            "出願ルール・科目と専攻選び・健康診断基準・各省の不合格事例",
            "지원 규칙, 과목·전공 선택, 신체검사 기준과 각 성의 낙방 사례",
        ),
        arrayOf("全部", "全部", "All", "すべて", "전체"),
        arrayOf("填报基础", "填報基礎", "Basics", "基礎知識", "기초"),
        arrayOf("填报策略", "填報策略", "Strategy", "出願戦略", "전략"),
        arrayOf("选科与专业", "選科與專業", "Subjects & Majors", "科目と専攻", "과목과 전공"),
        arrayOf("城市与院校", "城市與院校", "Cities & Schools", "都市と大学", "도시와 대학"),
        arrayOf("军警招飞", "軍警招飛", "Military & Pilot", "軍・警察・パイロット", "군·경찰·조종사"),
        arrayOf("升学通道", "升學通道", "Admission Paths", "進学ルート", "진학 경로"),
        arrayOf("分省政策", "分省政策", "Provincial Policies", "省別の制度", "성별 정책"),
        arrayOf("滑档案例", "滑檔案例", "Case Studies", "不合格事例", "낙방 사례"),
        arrayOf("官方渠道", "官方渠道", "Official Sources", "公式情報", "공식 채널"),
        arrayOf("全部省份", "全部省份", "All provinces", "すべての省", "전체 성"),
        arrayOf("搜索攻略", "搜尋攻略", "Search guides", "ガイドを検索", "가이드 검색"),
        arrayOf("暂无相关攻略", "暫無相關攻略", "No guides found", "該当するガイドはありません", "관련 가이드가 없습니다"),
        arrayOf(
            "攻略加载失败，请稍后重试",
            "攻略載入失敗，請稍後重試",
            "Failed to load guides. Please try again later.",
            "ガイドの読み込みに失敗しました。しばらくしてから再試行してください。",
            "가이드를 불러오지 못했습니다. 잠시 후 다시 시도해 주세요.",
        ),
        arrayOf(
            "攻略不存在",
            "攻略不存在",
            "Guide not found",
            "ガイドが見つかりません",
            "가이드가 존재하지 않습니다",
        ),
        arrayOf(
            "规则、案例与体检标准",
            "規則、案例與體檢標準",
            "Rules, cases and exam standards",
            "ルール・事例・健康診断基準",
            "규칙, 사례와 신체검사 기준",
        ),
        arrayOf(
            "内容整理自公开资料，仅供参考，请以当年官方招生政策为准。",
            "內容整理自公開資料，僅供參考，請以當年官方招生政策為準。",
            "Compiled from public sources for reference only. Official admission policies of the current year prevail.",
            "公開資料をもとに整理した参考情報です。当年度の公式募集要項を優先してください。",
            "공개 자료를 정리한 참고용 내용입니다. 해당 연도 공식 모집 정책을 따르세요.",
        ),
    )
}
