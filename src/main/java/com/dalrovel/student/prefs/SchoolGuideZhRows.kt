/*
 * Holds the user-facing text for a school guide feature as a fixed table in which each row carries
 * one message in five languages. Entries run from the opening description through region pickers,
 * school detail labels, matching and copy actions, to counts of provinces, cities and reference
 * schools. Some entries contain numbered slots such as {0}, {1} and {2} that are filled with
 * values such as a school stage, a city name or a score. Nothing here picks a language or fills
 * the slots, so the table is only useful together with code that reads a row by position and
 * column.
 */
package com.dalrovel.student.prefs

/**
 * Rows: [zh, zh-TW, en, ja, ko].
 */
object SchoolGuideZhRows {
    /**
     * Each inner array has exactly five strings, and the column position, not any key, decides the
     * language, so a new row must keep that column order or one language will show another
     * language's text. The outer list is built once with listOf and keeps the order of the rows as
     * written. Within a row, every column uses the same slot numbers even where the wording
     * differs. For example, the row "综合能力 · {0} 分" becomes "Overall strength · {0}" in English:
     * the unit that follows the slot is dropped, but {0} stays. In the row "{0}（{1}）" the English
     * column switches to ASCII parentheses, giving "{0} ({1})", while the other four columns keep
     * the full-width brackets. A translation that drops or renumbers a slot would leave that value
     * missing or misplaced in that one language only.
     */
    val rows: List<Array<String>> =
        listOf(
            arrayOf("覆盖幼儿园、小学、初中、高中介绍与择校要点。本地精选百科可离线浏览，联网后同步学校库。", "覆蓋幼兒園、小學、初中、高中介紹與擇校要點。本地精選百科可離線瀏覽，連網後同步學校庫。", "Guides and school-choice tips for kindergarten, primary, middle and high school. The built-in guide works offline and syncs with the school database when you're online.", "幼稚園から高校までの紹介と学校選びのポイント。内蔵ガイドはオフラインでも閲覧でき、オンライン時に学校データと同期します。", "유치원·초등·중·고 소개와 학교 선택 포인트를 제공합니다. 로컬 엄선 백과는 오프라인으로 볼 수 있고, 온라인 시 학교 DB와 동기화됩니다."),
            arrayOf("{0}介绍与择校", "{0}介紹與擇校", "{0}: overview & choosing a school", "{0}の紹介と学校選び", "{0} 소개와 학교 선택"),
            arrayOf("省份", "省份", "Province", "省", "성"),
            arrayOf("区县", "區縣", "District", "区・県", "구·현"),
            arrayOf("乡镇/街道", "鄉鎮/街道", "Town / Subdistrict", "郷鎮・街道", "향·진/가도"),
            arrayOf("全部", "全部", "All", "すべて", "전체"),
            arrayOf("{0}（{1}）", "{0}（{1}）", "{0} ({1})", "{0}（{1}）", "{0}（{1}）"),
            arrayOf("市区", "市區", "City area", "市街地", "시내"),
            arrayOf("公办", "公辦", "Public", "公立", "공립"),
            arrayOf("民办", "民辦", "Private", "私立", "사립"),
            arrayOf("普通", "普通", "Standard", "一般", "일반"),
            arrayOf("综合培养", "綜合培養", "Well-rounded education", "総合的な育成", "종합 육성"),
            arrayOf("暂无简介，以教育局公示为准。", "暫無簡介，以教育局公示為準。", "No description yet. Check the education bureau's notices.", "紹介文はまだありません。教育局の公示をご確認ください。", "소개가 없습니다. 교육청 공시를 기준으로 하세요."),
            arrayOf("匹配·{0}", "匹配·{0}", "Match · {0}", "マッチ・{0}", "매칭·{0}"),
            arrayOf("办学特色", "辦學特色", "Highlights", "教育の特色", "학교 특색"),
            arrayOf("学校介绍", "學校介紹", "About the school", "学校紹介", "학교 소개"),
            arrayOf("综合能力", "綜合能力", "Overall strength", "総合力", "종합 역량"),
            arrayOf("综合能力 · {0} 分", "綜合能力 · {0} 分", "Overall strength · {0}", "総合力・{0}点", "종합 역량 · {0}점"),
            arrayOf("已完成结构化能力评估，详情见分析报告。", "已完成結構化能力評估，詳情見分析報告。", "A structured assessment is done. See the analysis report for details.", "構造化評価が完了しました。詳細は分析レポートをご覧ください。", "구조화 역량 평가를 완료했습니다. 자세한 내용은 분석 보고서에서 확인하세요."),
            arrayOf("各项分析", "各項分析", "Detailed analysis", "項目別分析", "항목별 분석"),
            arrayOf("择校 / 报名要点", "擇校 / 報名要點", "Choosing & applying", "学校選び・出願のポイント", "학교 선택 / 지원 포인트"),
            arrayOf("官网 / 参考", "官網 / 參考", "Website / references", "公式サイト・参考", "공식 사이트 / 참고"),
            arrayOf("问 AI：这所{0}怎么样？", "問 AI：這所{0}怎麼樣？", "Ask AI: is this {0} a good fit?", "AIに聞く：この{0}はどう？", "AI에게 묻기: 이 {0} 어때요?"),
            arrayOf("复制学校介绍", "複製學校介紹", "Copy school info", "学校紹介をコピー", "학교 소개 복사"),
            arrayOf("已复制学校介绍", "已複製學校介紹", "School info copied", "学校紹介をコピーしました", "학교 소개를 복사했습니다"),
            arrayOf("内容综合自平台百科、AI 整理与公开信息，以当地教育局及学校官网为准。", "內容綜合自平台百科、AI 整理與公開資訊，以當地教育局及學校官網為準。", "Compiled from our guide, AI summaries and public information. Your local education bureau and the school's website have the final say.", "当サービスのガイド、AIの整理、公開情報をもとにしています。最終的には地元の教育局と学校の公式サイトに従ってください。", "플랫폼 백과·AI 정리·공개 정보를 종합한 내용이며, 현지 교육청 및 학교 공식 사이트를 기준으로 합니다."),
            arrayOf("全国地区选择", "全國地區選擇", "Choose a region", "地域を選ぶ", "전국 지역 선택"),
            arrayOf("用于{0}对照 · {1} 市", "用於{0}對照 · {1} 市", "For {0} · {1} cities", "{0}の照合用・{1}市", "{0} 대조용 · {1}개 시"),
            arrayOf("用于{0}对照 · 全国 {1} 市", "用於{0}對照 · 全國 {1} 市", "For {0} · {1} cities nationwide", "{0}の照合用・全国{1}市", "{0} 대조용 · 전국 {1}개 시"),
            arrayOf("最近选择", "最近選擇", "Recent", "最近の選択", "최근 선택"),
            arrayOf("未选择", "未選擇", "Not selected", "未選択", "선택 안 함"),
            arrayOf("城市 · {0} · {1} 个", "城市 · {0} · {1} 個", "Cities · {0} · {1}", "市・{0}・{1}件", "도시 · {0} · {1}개"),
            arrayOf("填写孩子年龄", "填寫孩子年齡", "Enter your child's age", "お子さまの年齢を入力", "아이 나이 입력"),
            arrayOf("填写成绩 / 评估", "填寫成績 / 評估", "Enter score / assessment", "成績・評価を入力", "성적 / 평가 입력"),
            arrayOf("当前：{0} · {1} · {2}", "當前：{0} · {1} · {2}", "Current: {0} · {1} · {2}", "現在：{0}・{1}・{2}", "현재: {0} · {1} · {2}"),
            arrayOf("开始匹配", "開始匹配", "Start matching", "マッチング開始", "매칭 시작"),
            arrayOf("{0} · {1} · {2}匹配", "{0} · {1} · {2}匹配", "{0} · {1} · {2} matches", "{0}・{1}・{2}マッチング", "{0} · {1} · {2} 매칭"),
            arrayOf("本地百科参考", "本地百科參考", "From the built-in guide", "内蔵ガイドより", "로컬 백과 참고"),
            arrayOf("学校库暂无该市数据，已显示本地百科", "學校庫暫無該市資料，已顯示本地百科", "No database entries for this city yet, showing the built-in guide", "この市のデータはまだないため、内蔵ガイドを表示しています", "해당 시 학교 DB가 없어 로컬 백과를 표시했습니다"),
            arrayOf("已同步学校库，并结合本地百科补全介绍", "已同步學校庫，並結合本地百科補全介紹", "Synced with the school database, gaps filled from the built-in guide", "学校データと同期し、内蔵ガイドで紹介を補完しました", "학교 DB를 동기화하고 로컬 백과로 소개를 보완했습니다"),
            arrayOf("复制名单", "複製名單", "Copy list", "リストをコピー", "명단 복사"),
            arrayOf("已复制匹配名单", "已複製匹配名單", "List copied", "マッチングリストをコピーしました", "매칭 명단을 복사했습니다"),
            arrayOf("中考详细志愿 →", "中考詳細志願 →", "Zhongkao choices in detail →", "中考の詳しい志望 →", "중카오 상세 지원 →"),
            arrayOf("幼儿园→幼升小→小升初→中考→高考费用由低到高；通行证可全学段通用", "幼兒園→幼升小→小升初→中考→高考費用由低到高；通行證可全學段通用", "Prices rise from kindergarten through gaokao. A pass works for every stage.", "料金は幼稚園→小学校入学→中学校入学→中考→高考の順に上がります。パスは全段階で使えます", "유치원→유·초 진학→초·중 진학→중카오→가오카오 순으로 비용 상승; 패스는 전 학단 공용"),
            arrayOf("问 AI 解读这份名单", "問 AI 解讀這份名單", "Ask AI about this list", "このリストをAIに解説してもらう", "AI에게 이 명단 해석 묻기"),
            arrayOf("重新选择", "重新選擇", "Choose again", "選び直す", "다시 선택"),
            arrayOf("覆盖全国 {0} 省 · {1} 市 · 按大区筛选", "覆蓋全國 {0} 省 · {1} 市 · 按大區篩選", "{0} provinces · {1} cities nationwide · filter by region", "全国 {0} 省・{1} 市に対応・地域で絞り込み", "전국 {0}개 성 · {1}개 시 · 권역별 필터"),
            arrayOf("{0} · {1} 所参考校", "{0} · {1} 所參考校", "{0} · {1} reference schools", "{0}・参考校 {1} 校", "{0} · 참고 학교 {1}곳")
        )
}
