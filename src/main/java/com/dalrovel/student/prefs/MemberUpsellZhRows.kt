/*
 * Holds the display text for membership upsell prompts: quota-exhausted notices, usage counters,
 * benefit summaries, membership tier names, renewal banners and the buttons that go with them. The
 * data is one list of string arrays, and every row here has exactly five entries, one per
 * language, with the language order fixed by the comment on the object. Some entries contain
 * positional slots such as {0} and {1} that still have to be filled with values, and each language
 * variant of a row keeps the same slots. For example, if the two slots of the "Used {0} / {1} this
 * month" row are filled with 3 and 10, it reads "Used 3 / 10 this month".
 */
package com.dalrovel.student.prefs

/** 会员升级提示文案，每行依次为简体中文、繁体中文、英文、日文、韩文 */
object MemberUpsellZhRows {
    /**
     * Rows have no keys, so a row can only be reached by its position, and the language is chosen
     * by position within the row. Inserting, removing or reordering a row changes which text every
     * later index gives, and a row with fewer than five entries would make the higher language
     * positions go out of bounds. The rows are Array instances, so their contents can be changed
     * at runtime even though the list itself is read-only.
     */
    val rows: List<Array<String>> = listOf(
        arrayOf(
            "本月规划次数已用完",
            "本月規劃次數已用完",
            "Monthly plan quota used up",
            "今月のプラン作成回数を使い切りました",
            "이번 달 플랜 횟수를 모두 사용했습니다",
        ),
        arrayOf(
            "AI 重写次数已用完",
            "AI 重寫次數已用完",
            "AI rewrites used up",
            "AI 書き直し回数を使い切りました",
            "AI 재작성 횟수를 모두 사용했습니다",
        ),
        arrayOf(
            "本月 {0} 份考研读博规划已用完，开通或升级会员可生成更多",
            "本月 {0} 份考研讀博規劃已用完，開通或升級會員可生成更多",
            "You've used all {0} graduate plans this month. Get or upgrade membership to create more.",
            "今月の大学院プラン {0} 件を使い切りました。会員になるかアップグレードすると追加で作成できます。",
            "이번 달 대학원 플랜 {0}건을 모두 사용했습니다. 회원 가입 또는 업그레이드 시 더 만들 수 있습니다.",
        ),
        arrayOf(
            "本报告的 AI 重写次数已用完，开通或升级会员可获得更多次数",
            "本報告的 AI 重寫次數已用完，開通或升級會員可獲得更多次數",
            "AI rewrites for this report are used up. Get or upgrade membership for more.",
            "このレポートの AI 書き直し回数を使い切りました。会員になるかアップグレードすると回数が増えます。",
            "이 보고서의 AI 재작성 횟수를 모두 사용했습니다. 회원 가입 또는 업그레이드 시 횟수가 늘어납니다.",
        ),
        arrayOf(
            "本月已使用 {0} / {1} 份",
            "本月已使用 {0} / {1} 份",
            "Used {0} / {1} this month",
            "今月の利用 {0} / {1} 件",
            "이번 달 사용 {0} / {1}건",
        ),
        arrayOf(
            "会员权益：包月每月 3 份规划、每份 10 次重写；包季 / 包年不限份数",
            "會員權益：包月每月 3 份規劃、每份 10 次重寫；包季 / 包年不限份數",
            "Member benefits: Monthly plan gives 3 plans a month and 10 rewrites each; Quarterly / Yearly plans are unlimited",
            "会員特典：月額は毎月 3 件・各 10 回書き直し、四半期 / 年額は件数無制限",
            "회원 혜택: 월간은 매월 3건·건당 10회 재작성, 분기 / 연간은 건수 무제한",
        ),
        arrayOf("开通会员", "開通會員", "Get membership", "会員になる", "회원 가입"),
        arrayOf("再想想", "再想想", "Not now", "あとで", "나중에"),
        arrayOf(
            "已有生成好的规划报告",
            "已有生成好的規劃報告",
            "You already have a finished plan",
            "作成済みのプランがあります",
            "이미 생성된 플랜이 있습니다",
        ),
        arrayOf(
            "是否查看最近一份？",
            "是否查看最近一份？",
            "View the most recent one?",
            "最新のプランを表示しますか？",
            "가장 최근 플랜을 볼까요?",
        ),
        arrayOf("查看最近一份", "查看最近一份", "View latest", "最新を見る", "최근 플랜 보기"),
        arrayOf("重新填写", "重新填寫", "Start a new one", "新しく入力", "새로 작성"),
        arrayOf(
            "{0} · 到期 {1} · 续费会员",
            "{0} · 到期 {1} · 續費會員",
            "{0} · expires {1} · Renew",
            "{0}・{1} まで・更新する",
            "{0} · {1} 만료 · 연장하기",
        ),
        arrayOf(
            "{0} · 续费会员",
            "{0} · 續費會員",
            "{0} · Renew",
            "{0}・更新する",
            "{0} · 연장하기",
        ),
        arrayOf(
            "免费用户 · 充值会员享更多次数",
            "免費用戶 · 充值會員享更多次數",
            "Free user · Get membership for more uses",
            "無料ユーザー・会員になると回数が増えます",
            "무료 사용자 · 회원 가입 시 더 많은 횟수",
        ),
        arrayOf(
            "充值会员",
            "充值會員",
            "Get membership",
            "会員になる",
            "회원 가입",
        ),
        arrayOf("会员", "會員", "Member", "会員", "회원"),
        arrayOf("包月会员", "包月會員", "Monthly member", "月額会員", "월간 회원"),
        arrayOf("包季会员", "包季會員", "Quarterly member", "四半期会員", "분기 회원"),
        arrayOf("包年会员", "包年會員", "Yearly member", "年額会員", "연간 회원"),
        arrayOf(
            "本报告 {0} 次 AI 重写已用完，开通或升级会员可获得更多次数",
            "本報告 {0} 次 AI 重寫已用完，開通或升級會員可獲得更多次數",
            "All {0} AI rewrites for this report are used. Get or upgrade membership for more.",
            "このレポートの AI 書き直し {0} 回を使い切りました。会員になるかアップグレードすると回数が増えます。",
            "이 보고서의 AI 재작성 {0}회를 모두 사용했습니다. 회원 가입 또는 업그레이드 시 횟수가 늘어납니다.",
        ),
    )
}
