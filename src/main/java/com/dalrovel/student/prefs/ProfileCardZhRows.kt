package com.dalrovel.student.prefs

/**
 * Static zh/zh-TW + en + ja + ko strings for the profile card.
 *
 * Column order: [zh-CN, zh-TW, en, ja, ko].
 */
internal object ProfileCardZhRows {

    /**
     * Each row: [simplifiedCN, traditionalTW, english, ja, ko]
     */
    val rows: List<Array<String>> = listOf(
        arrayOf("AI 冲稳保方案 · 自动保存", "AI 衝穩保方案 · 自動儲存", "AI reach / match / safety plan · auto-saved", "AI チャレンジ・適正・安全校プラン · 自動保存", "AI 도전·적정·안정 방안 · 자동 저장"),
        arrayOf("好友解锁报告，双方各 +1 配额", "好友解鎖報告，雙方各 +1 配額", "When a friend unlocks a report, you both get +1 credit", "友だちがレポートを解除すると、双方に +1 クレジット", "친구가 보고서를 열면 두 사람 모두 +1 크레딧"),
        arrayOf("我的邀请码", "我的邀請碼", "My invite code", "私の招待コード", "내 초대 코드"),
        arrayOf("已邀 {0} · 转化 {1}", "已邀 {0} · 轉化 {1}", "Invited {0} · Converted {1}", "招待 {0} · 成約 {1}", "초대 {0} · 전환 {1}"),
        arrayOf("配额 +{0}", "配額 +{0}", "Credits +{0}", "クレジット +{0}", "크레딧 +{0}"),
        arrayOf("全部报告（{0}）", "全部報告（{0}）", "All reports ({0})", "すべてのレポート（{0}）", "전체 보고서 ({0})"),
        arrayOf("还没有志愿报告，填写分数即可一键生成", "還沒有志願報告，填寫分數即可一鍵生成", "No reports yet. Enter your score to generate one", "まだレポートがありません。点数を入力するとすぐに作成できます", "아직 보고서가 없습니다. 점수를 입력하면 바로 생성됩니다"),
        arrayOf("智愿宝 · 升学智能顾问", "智願寶 · 升學智慧顧問", "Dalrovel · AI admissions advisor", "智願宝 · AI 進学アドバイザー", "지원바오 · AI 진학 어드바이저"),
        arrayOf("兴趣测评 + 冲稳保志愿推荐", "興趣測評 + 衝穩保志願推薦", "Interest test + reach/match/safety picks", "興味診断 + チャレンジ・適正・安全校の推薦", "흥미 검사 + 도전·적정·안정 추천"),
        arrayOf("扫码免费体验", "掃碼免費體驗", "Scan to try it free", "スキャンして無料体験", "스캔하고 무료 체험"),
        arrayOf("好友邀请码", "好友邀請碼", "Friend's invite code", "友だちの招待コード", "친구 초대 코드"),
        arrayOf("德学宝出品 · 数据仅供参考，不做录取承诺", "德學寶出品 · 資料僅供參考，不做錄取承諾", "By Dexuebao · For reference only, no admission guarantee", "徳学宝 提供 · データは参考用で、合格を保証しません", "더쉐바오 제공 · 참고용 데이터이며 합격을 보장하지 않습니다"),
        arrayOf("{0} 到期", "{0} 到期", "Expires {0}", "{0} まで有効", "{0} 만료"),
        arrayOf("解锁报告更省", "解鎖報告更省", "Save on report unlocks", "レポート解除がお得に", "보고서 열람이 더 저렴"),
    )
}
