/*
 * Holds the membership-center text as a fixed in-memory table, where each row is one message and
 * its five entries are that message in the language order the KDoc gives. Nothing here picks or
 * formats a string. Other code reads the single property and must choose a row and a column by
 * position. Every row has exactly five entries, so column indexes 0 to 4 are valid on any row, and
 * any new row must supply all five.
 */
package com.dalrovel.student.prefs

/** 会员中心文案：每行依次为简体中文、繁体中文、英文、日文、韩文 */
object MemberZhRows {
    /**
     * Numbered placeholders keep their index across a row even where word order moves them, as in
     * the Chinese {0} 天 versus the Korean {0}일. Filling the remaining-unlocks row's {0}, {1} and
     * {2} with 3, 2 and 5 yields the English 3 report unlocks left (2 used / 5 total). Several
     * neighbouring rows come in pairs: an unlimited wording followed by one carrying a count in
     * {0}. Price rows keep the ¥ sign in all five languages.
     */
    val rows: List<Array<String>> = listOf(
        arrayOf("会员中心", "會員中心", "Membership", "会員センター", "멤버십 센터"),
        arrayOf("包月会员", "包月會員", "Monthly member", "月額会員", "월간 멤버십"),
        arrayOf("包季会员", "包季會員", "Quarterly member", "季額会員", "분기 멤버십"),
        arrayOf("包年会员", "包年會員", "Yearly member", "年額会員", "연간 멤버십"),
        arrayOf("免费用户", "免費用戶", "Free", "無料ユーザー", "무료 사용자"),
        arrayOf("有效期至 {0}", "有效期至 {0}", "Valid until {0}", "{0} まで有効", "유효기간 {0}까지"),
        arrayOf("开通会员后可获得报告次数和更多权益", "開通會員後可獲得報告次數和更多權益", "Join to get report unlocks and more benefits", "会員になるとレポート回数と特典が使えます", "멤버십 가입 시 리포트 횟수와 더 많은 혜택을 받을 수 있어요"),
        arrayOf("剩余报告次数 {0} 次（已用 {1} / 共 {2}）", "剩餘報告次數 {0} 次（已用 {1} / 共 {2}）", "{0} report unlocks left ({1} used / {2} total)", "残りレポート {0} 回（使用 {1} / 合計 {2}）", "남은 리포트 {0}회 (사용 {1} / 총 {2})"),
        arrayOf("有效期 {0} 天，含 {1} 次报告解锁，全学段通用", "有效期 {0} 天，含 {1} 次報告解鎖，全學段通用", "{0} days, {1} report unlocks for all stages", "{0} 日間・全段階で使えるレポート {1} 回", "유효기간 {0}일, 리포트 잠금 해제 {1}회 포함, 전 학령 공통"),
        arrayOf("{0} 次报告", "{0} 次報告", "{0} reports", "レポート {0} 回", "리포트 {0}회"),
        arrayOf("{0} 天 · {1} 次报告", "{0} 天 · {1} 次報告", "{0} days · {1} reports", "{0} 日・レポート {1} 回", "{0}일 · 리포트 {1}회"),
        arrayOf("商品介绍", "商品介紹", "What you get", "商品の内容", "상품 소개"),
        arrayOf("有效期 {0} 天，到期前可续费，时长自动顺延", "有效期 {0} 天，到期前可續費，時長自動順延", "Valid {0} days; renewals extend the end date", "有効期間 {0} 日。更新すると期間が延長されます", "유효기간 {0}일, 만료 전 갱신 시 기간이 자동 연장됩니다"),
        arrayOf("含 {0} 次报告解锁，幼儿园到高考各学段通用", "含 {0} 次報告解鎖，幼稚園到高考各學段通用", "{0} report unlocks, kindergarten to gaokao", "幼稚園から高考まで使えるレポート {0} 回", "리포트 잠금 해제 {0}회 포함, 유치원부터 가오카오까지 전 학령 공통"),
        arrayOf("折合每份约 ¥{0}", "折合每份約 ¥{0}", "About ¥{0} per report", "1件あたり約 ¥{0}", "리포트당 약 ¥{0}"),
        arrayOf("选择会员套餐", "選擇會員套餐", "Choose a plan", "プランを選ぶ", "멤버십 플랜 선택"),
        arrayOf("本次购买", "本次購買", "This purchase", "今回の購入", "이번 구매"),
        arrayOf("开通会员更划算", "開通會員更划算", "Membership saves more", "会員ならもっとお得", "멤버십이 더 알뜰해요"),
        arrayOf("会员含多次报告解锁，并提高 AI 重写、考研报告和 AI 提问次数", "會員含多次報告解鎖，並提高 AI 重寫、考研報告和 AI 提問次數", "Includes multiple report unlocks and higher AI rewrite, grad report and AI chat limits", "複数回のレポート解除に加え、AI 書き直し・院試レポート・AI 質問の回数が増えます", "멤버십에 보고서 다중 잠금 해제 포함, AI 재작성·대학원 보고서·AI 질문 횟수 상향"),
        arrayOf("推荐", "推薦", "Best", "おすすめ", "추천"),
        arrayOf("会员权益对比", "會員權益對比", "Plan comparison", "会員特典の比較", "멤버십 혜택 비교"),
        arrayOf("权益", "權益", "Benefit", "特典", "혜택"),
        arrayOf("每份报告 AI 重写", "每份報告 AI 重寫", "AI rewrites per report", "レポートごとの AI 書き直し", "보고서당 AI 재작성"),
        arrayOf("每月考研报告", "每月考研報告", "Grad reports / month", "月間院試レポート", "월간 대학원 보고서"),
        arrayOf("AI 每日提问", "AI 每日提問", "AI questions / day", "AI 質問 / 日", "AI 일 질문"),
        arrayOf("导出免扣次", "匯出免扣次", "Free export", "書き出し無料", "내보내기 무료"),
        arrayOf("轻咨询折扣", "輕諮詢折扣", "Consult discount", "相談割引", "간편 상담 할인"),
        arrayOf("不限", "不限", "Unlimited", "無制限", "제한 없음"),
        arrayOf("8 折", "8 折", "20% off", "20%オフ", "20% 할인"),
        arrayOf("9 折", "9 折", "10% off", "10%オフ", "10% 할인"),
        arrayOf("只买单份报告", "只買單份報告", "Buy a single report", "レポートを1件だけ購入", "보고서만 구매"),
        arrayOf("收起", "收起", "Hide", "閉じる", "접기"),
        arrayOf("展开", "展開", "Show", "開く", "펼치기"),
        arrayOf("每份报告 AI 重写不限次", "每份報告 AI 重寫不限次", "Unlimited AI rewrites per report", "レポートごとの AI 書き直し無制限", "보고서당 AI 재작성 무제한"),
        arrayOf("每份报告 AI 重写 {0} 次", "每份報告 AI 重寫 {0} 次", "{0} AI rewrites per report", "レポートごとに AI 書き直し {0} 回", "보고서당 AI 재작성 {0}회"),
        arrayOf("考研/保研/读博报告不限份数", "考研/保研/讀博報告不限份數", "Unlimited grad school reports", "院試・推薦・博士レポート無制限", "대학원/추천입학/박사 보고서 무제한"),
        arrayOf("每月考研/保研/读博报告 {0} 份", "每月考研/保研/讀博報告 {0} 份", "{0} grad school reports per month", "院試・推薦・博士レポート 月 {0} 件", "월간 대학원/추천입학/박사 보고서 {0}건"),
        arrayOf("AI 助手提问不限次数", "AI 助手提問不限次數", "Unlimited AI assistant questions", "AI アシスタント質問無制限", "AI 어시스턴트 질문 무제한"),
        arrayOf("AI 助手每日提问 {0} 次", "AI 助手每日提問 {0} 次", "{0} AI assistant questions per day", "AI アシスタント質問 1日 {0} 回", "AI 어시스턴트 일 질문 {0}회"),
        arrayOf("志愿表导出不扣报告次数", "志願表匯出不扣報告次數", "Exporting volunteer forms is free", "志望表の書き出しで回数を消費しません", "지원표 내보내기 시 보고서 횟수 미차감"),
        arrayOf("轻咨询享 8 折", "輕諮詢享 8 折", "20% off light consultations", "ライト相談 20%オフ", "간편 상담 20% 할인"),
        arrayOf("轻咨询享 9 折", "輕諮詢享 9 折", "10% off light consultations", "ライト相談 10%オフ", "간편 상담 10% 할인"),
        arrayOf("完整查看本份报告全部章节", "完整查看本份報告全部章節", "Full access to every section of this report", "このレポートの全章を閲覧", "이 보고서 전체 챕터 열람"),
        arrayOf("解锁后可反复查看", "解鎖後可反覆查看", "View any time after unlocking", "解除後は何度でも閲覧可", "잠금 해제 후 언제든 다시 보기"),
        arrayOf("师资、户外、安全多维对照", "師資、戶外、安全多維對照", "Teachers, outdoor space and safety compared", "教員・屋外・安全を多面比較", "교사진·야외·안전 다각도 비교"),
        arrayOf("学区与学校匹配分析", "學區與學校匹配分析", "School district and school matching", "学区と学校のマッチング分析", "학군·학교 매칭 분석"),
        arrayOf("划片、摇号要点与初中对照", "劃片、搖號要點與初中對照", "Zoning, lottery tips and middle school comparison", "学区割り・抽選のポイントと中学比較", "학구배정·추첨 포인트와 중학교 비교"),
        arrayOf("初升高冲稳保与政策对照", "初升高衝穩保與政策對照", "Reach/match/safe high schools and policy notes", "高校のチャレンジ・適正・安全校と制度比較", "중고등 도전·적정·안정 및 정책 비교"),
        arrayOf("冲稳保院校专业完整名单", "衝穩保院校專業完整名單", "Full reach/match/safe list of colleges and majors", "チャレンジ・適正・安全校と学科の完全リスト", "도전·적정·안정 대학·전공 전체 목록"),
        arrayOf("单份 ¥{0} 起", "單份 ¥{0} 起", "From ¥{0} per report", "1件 ¥{0} から", "단건 ¥{0}부터"),
        arrayOf("今日 {0} 次 AI 提问已用完，开通会员可提高每日次数", "今日 {0} 次 AI 提問已用完，開通會員可提高每日次數", "You've used today's {0} AI questions. Join a plan for more.", "本日の AI 質問 {0} 回を使い切りました。会員になると回数が増えます", "오늘 AI 질문 {0}회를 모두 사용했습니다. 멤버십 가입 시 일 횟수가 늘어납니다"),
        arrayOf("不自动续费", "不自動續費", "No auto-renewal", "自動更新なし", "자동 갱신 없음"),
        arrayOf("有效期 {0} 天", "有效期 {0} 天", "Valid for {0} days", "有効期間 {0} 日", "유효기간 {0}일"),
        arrayOf("包月 · 包季 · 包年", "包月 · 包季 · 包年", "Monthly · Quarterly · Yearly", "月額・季額・年額", "월간 · 분기 · 연간"),
    )
}
