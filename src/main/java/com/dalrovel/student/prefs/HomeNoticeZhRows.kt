/*
 * Holds a fixed table of interface text for the home page's news, notice and entry-point areas,
 * with every language variant of one phrase kept together in a single row. The only member is the
 * rows list, which is built once when the object is first accessed and has no keys. A string is
 * therefore reached by two positions: the row index picks the phrase and the column index picks
 * the language. Because nothing else in the file names a row, adding, removing or reordering rows
 * shifts the index of every row after the change.
 */
package com.dalrovel.student.prefs

/**
 * 首页资讯、公告与入口文案；每行依次为简体中文、繁体中文、英文、日文、韩文。
 */
object HomeNoticeZhRows {

    /**
     * Every row holds exactly five strings, so any column index from 0 to 4 is valid for every row
     * and column 5 is out of range. For example, rows[2][2] is "See all" and rows[0][0] is
     * "政策与攻略". Text can repeat across columns, as in the "公告" and "最新" rows, where some languages
     * share the same characters. Text can also repeat across rows: the Japanese "お知らせ" appears in
     * both the "公告" row and the "消息通知" row. Looking a row up by its string value can therefore
     * match more than one row. The List itself is read-only, but each Array can still have its
     * elements reassigned.
     */
    val rows: List<Array<String>> =
        listOf(
            arrayOf(
                "政策与攻略",
                "政策與攻略",
                "Policies & guides",
                "政策とガイド",
                "정책과 가이드",
            ),
            arrayOf(
                "升学资讯",
                "升學資訊",
                "Admissions news",
                "進学ニュース",
                "진학 소식",
            ),
            arrayOf(
                "查看全部",
                "查看全部",
                "See all",
                "すべて見る",
                "전체 보기",
            ),
            arrayOf(
                "报考政策 · 志愿攻略 · 平台公告，一站速览",
                "報考政策 · 志願攻略 · 平台公告，一站速覽",
                "Policies, guides and notices at a glance",
                "政策・ガイド・お知らせをまとめて",
                "정책·가이드·공지를 한눈에",
            ),
            arrayOf(
                "暂无资讯",
                "暫無資訊",
                "No news yet",
                "ニュースはまだありません",
                "소식이 없습니다",
            ),
            arrayOf(
                "政策",
                "政策",
                "Policy",
                "政策",
                "정책",
            ),
            arrayOf(
                "攻略",
                "攻略",
                "Guide",
                "ガイド",
                "가이드",
            ),
            arrayOf(
                "填报志愿 · 报告查看 · 政策攻略 · 升学工具",
                "填報志願 · 報告查看 · 政策攻略 · 升學工具",
                "Plans, reports, policies and tools",
                "志望・レポート・政策・ツール",
                "지원·보고서·정책·도구",
            ),
            arrayOf(
                "高考志愿",
                "高考志願",
                "Gaokao plans",
                "ガオカオ志望",
                "가오카오 지원",
            ),
            arrayOf(
                "模拟填报、智能方案与报考分析（同一入口）",
                "模擬填報、智能方案與報考分析（同一入口）",
                "Mock fill, AI plan and analysis in one place",
                "模擬・AI案・分析をまとめて",
                "모의·AI안·분석을 한곳에서",
            ),
            arrayOf(
                "高考志愿填报",
                "高考志願填報",
                "Gaokao application",
                "ガオカオ志望入力",
                "가오카오 지원 작성",
            ),
            arrayOf(
                "冲稳保方案 · 模拟填报 · 报考分析",
                "衝穩保方案 · 模擬填報 · 報考分析",
                "Reach-match-safety · mock · analysis",
                "チャレンジ／適正／安全・模擬・分析",
                "도전·적정·안정 · 모의 · 분석",
            ),
            arrayOf(
                "政策 · 攻略 · 工具",
                "政策 · 攻略 · 工具",
                "Policy, guides & tools",
                "政策・ガイド・ツール",
                "정책·가이드·도구",
            ),
            arrayOf(
                "报考政策、志愿攻略、升学工具箱与学科提分",
                "報考政策、志願攻略、升學工具箱與學科提分",
                "Policies, guides, toolkit and study boost",
                "政策・ガイド・ツール・教科強化",
                "정책·가이드·도구·과목 향상",
            ),
            arrayOf(
                "各省官方政策与解读",
                "各省官方政策與解讀",
                "Official provincial policies",
                "各省の公式政策と解説",
                "各省 공식 정책과 해설",
            ),
            arrayOf(
                "填报方法与避坑要点",
                "填報方法與避坑要點",
                "How to apply and pitfalls",
                "記入のコツと落とし穴",
                "작성 방법과 주의점",
            ),
            arrayOf(
                "位次换算、历史数据等实用工具",
                "位次換算、歷史數據等實用工具",
                "Rank conversion, history and tools",
                "順位換算・過去データなど",
                "순위 환산·과거 데이터 도구",
            ),
            arrayOf(
                "学段学科提升路径",
                "學段學科提升路徑",
                "Subject improvement by stage",
                "学年ごとの教科強化",
                "학단별 과목 향상",
            ),
            arrayOf(
                "公告",
                "公告",
                "Notice",
                "お知らせ",
                "공지",
            ),
            arrayOf(
                "知道了",
                "知道了",
                "Got it",
                "了解",
                "확인",
            ),
            arrayOf(
                "AI 志愿报告",
                "AI 志願報告",
                "AI application report",
                "AI 志望校レポート",
                "AI 지원 보고서",
            ),
            arrayOf(
                "按分数、位次与兴趣生成冲稳保方案",
                "按分數、位次與興趣生成衝穩保方案",
                "Reach, match and safety plans from your score, rank and interests",
                "得点・順位・興味からチャレンジ／適正／安全の3段階プランを作成",
                "점수·순위·흥미에 맞춰 도전·적정·안정 지원안을 만듭니다",
            ),
            arrayOf(
                "立即生成",
                "立即生成",
                "Generate now",
                "今すぐ作成",
                "지금 생성",
            ),
            arrayOf(
                "测一测你适合什么方向",
                "測一測你適合什麼方向",
                "Find the direction that suits you",
                "自分に合う方向を診断しよう",
                "나에게 맞는 방향을 알아보세요",
            ),
            arrayOf(
                "兴趣、性格与能力画像，推荐匹配专业",
                "興趣、性格與能力畫像，推薦匹配專業",
                "Interest, personality and ability profile with matching majors",
                "興味・性格・能力のプロフィールから合う専攻を提案",
                "흥미·성격·능력 프로필로 맞는 전공을 추천합니다",
            ),
            arrayOf(
                "免费测评",
                "免費測評",
                "Free test",
                "無料診断",
                "무료 평가",
            ),
            arrayOf(
                "开通会员，报告随心重写",
                "開通會員，報告隨心重寫",
                "Go premium and rewrite reports freely",
                "会員になってレポートを自由に書き直し",
                "회원 가입하고 보고서를 자유롭게 다시 쓰세요",
            ),
            arrayOf(
                "包月 / 包季 / 包年，解锁完整报告与更多 AI 次数",
                "包月 / 包季 / 包年，解鎖完整報告與更多 AI 次數",
                "Monthly, quarterly or yearly: full reports and more AI uses",
                "月額・四半期・年額で完全版レポートと AI 回数を追加",
                "월간·분기·연간 플랜으로 전체 보고서와 더 많은 AI 사용 횟수를 이용하세요",
            ),
            arrayOf(
                "去看看",
                "去看看",
                "Take a look",
                "見てみる",
                "보러 가기",
            ),
            arrayOf(
                "官方政策 · 原文可查",
                "官方政策 · 原文可查",
                "Official policies, with source text",
                "公式政策・原文で確認",
                "공식 정책 · 원문 확인 가능",
            ),
            arrayOf(
                "消息通知",
                "消息通知",
                "Notifications",
                "お知らせ",
                "알림",
            ),
            arrayOf(
                "平台公告与重要提醒",
                "平台公告與重要提醒",
                "Platform notices and important reminders",
                "運営からのお知らせと重要なリマインダー",
                "플랫폼 공지와 중요 알림",
            ),
            arrayOf(
                "平台公告",
                "平台公告",
                "Platform notices",
                "運営からのお知らせ",
                "플랫폼 공지",
            ),
            arrayOf(
                "全部已读",
                "全部已讀",
                "Mark all read",
                "すべて既読",
                "모두 읽음",
            ),
            arrayOf(
                "暂无通知",
                "暫無通知",
                "No notifications yet",
                "お知らせはまだありません",
                "알림이 없습니다",
            ),
            arrayOf(
                "升学路径",
                "升學路徑",
                "Admissions path",
                "進学ルート",
                "진학 경로",
            ),
            arrayOf(
                "资讯",
                "資訊",
                "News",
                "ニュース",
                "뉴스",
            ),
            arrayOf(
                "最新",
                "最新",
                "Latest",
                "最新",
                "최신",
            ),
            arrayOf(
                "最新资讯",
                "最新資訊",
                "Latest news",
                "最新ニュース",
                "최신 뉴스",
            ),
            arrayOf(
                "更多",
                "更多",
                "More",
                "もっと見る",
                "더 보기",
            ),
        )
}
