/*
 * Holds a fixed table of user-facing messages, one row per message, giving the same text in five
 * languages in the column order stated above the list. Rows cover sign-in, verification codes,
 * report generation, downloads, loading and search states, and a personal knowledge base. Some
 * cells carry positional placeholders from {0} to {2}. Within a row, each placeholder appears in
 * every column, so a caller can fill in the same arguments whichever column it reads.
 */
package com.dalrovel.student.prefs

/**
 * As a Kotlin object, the table is built once, on first access, and then shared. Each row holds
 * five strings, and a new row must keep that count and order, because position alone ties a cell
 * to its language. Placeholder indexes keep their meaning even where word order changes. For
 * example, filling {0} with 404 in the download row gives "下载失败 HTTP 404" in column 0 and
 * "Download failed (HTTP 404)" in column 2. Numbers written into the text itself, such as the
 * 5-minute code validity, must be changed in all five cells.
 */
object ApiZhRows {
    // Each row: simplified Chinese, traditional Chinese, English, Japanese, Korean.
    val rows: List<Array<String>> = listOf(
        arrayOf("请先登录后再生成报告", "請先登入後再產生報告", "Please sign in before generating a report", "レポートを作成する前にログインしてください", "보고서를 생성하기 전에 먼저 로그인하세요"),
        arrayOf("未登录或登录已失效", "未登入或登入已失效", "Not signed in or session expired", "未ログインまたはログインの有効期限が切れました", "미로그인 또는 로그인 만료"),
        arrayOf("登录响应无 token", "登入回應缺少 token", "Sign-in response has no token", "ログイン応答に token がありません", "로그인 응답에 token 없음"),
        arrayOf("推荐任务失败", "推薦任務失敗", "Recommendation task failed", "推薦タスクに失敗しました", "추천 작업 실패"),
        arrayOf("分析超时，可稍后在「我的报告」中查看", "分析逾時，可稍後在「我的報告」中查看", "Analysis timed out. Check it later in My Reports.", "分析がタイムアウトしました。後で「マイレポート」で確認できます", "분석 시간 초과, 나중에「내 리포트」에서 확인하세요"),
        arrayOf("下载失败 HTTP {0}", "下載失敗 HTTP {0}", "Download failed (HTTP {0})", "ダウンロード失敗 HTTP {0}", "다운로드 실패 HTTP {0}"),
        arrayOf("WebSocket 连接失败", "WebSocket 連線失敗", "WebSocket connection failed", "WebSocket 接続に失敗しました", "WebSocket 연결 실패"),
        arrayOf("共 {0} 个志愿", "共 {0} 個志願", "{0} choices", "志望 {0} 件", "총 {0}개 지원"),
        arrayOf("模型 {0}", "模型 {0}", "Model {0}", "モデル {0}", "모델 {0}"),
        arrayOf("用时 {0}", "用時 {0}", "Time {0}", "所要時間 {0}", "소요 {0}"),
        arrayOf("未注册手机号将自动创建账户，一键开通升学档案", "未註冊手機號將自動建立帳戶，一鍵開通升學檔案", "New numbers get an account automatically, with your study profile ready", "未登録の番号は自動でアカウントが作成され、進学プロフィールが開設されます", "미가입 번호는 자동으로 계정이 생성되며, 진학 프로필이 바로 열립니다"),
        arrayOf("正在发送验证码…", "正在傳送驗證碼…", "Sending code…", "認証コードを送信中…", "인증번호 전송 중…"),
        arrayOf("验证码已发送，5 分钟内有效", "驗證碼已傳送，5 分鐘內有效", "Code sent. Valid for 5 minutes.", "認証コードを送信しました（5 分間有効）", "인증번호가 전송되었습니다. 5분 내 유효"),
        arrayOf("发送失败", "傳送失敗", "Could not send", "送信できませんでした", "전송 실패"),
        arrayOf("正在登录…", "正在登入…", "Signing in…", "ログイン中…", "로그인 중…"),
        arrayOf("登录成功", "登入成功", "Signed in", "ログインしました", "로그인 성공"),
        arrayOf("返回", "返回", "Back", "戻る", "뒤로"),
        arrayOf("智愿宝", "智願寶", "Dalrovel", "智願宝", "지원바오"),
        arrayOf("全学段升学智能顾问", "全學段升學智慧顧問", "AI advisor for every school stage", "全学段対応の進学 AI アドバイザー", "전 학단 진학 AI 컨설턴트"),
        arrayOf("本科 · 高职 · 专业 · 中小学择校 一站打通", "本科 · 高職 · 專業 · 中小學擇校 一站打通", "Universities · Vocational · Majors · K-12 schools, all in one", "大学・高専・専攻・小中学校選び をワンストップで", "학부 · 전문대 · 전공 · 초중고 학교선택 한곳에서"),
        arrayOf("6 位验证码", "6 位驗證碼", "6-digit code", "6 桁の認証コード", "6자리 인증번호"),
        arrayOf("AI 升学助手", "AI 升學助手", "AI study assistant", "AI 進学アシスタント", "AI 진학 도우미"),
        arrayOf("权威数据", "權威數據", "Trusted data", "信頼できるデータ", "공신력 데이터"),
        arrayOf("隐私加密", "隱私加密", "Encrypted privacy", "プライバシー暗号化", "개인정보 암호화"),
        arrayOf("志愿推荐 · 院校查询 · AI 助手 · 学段百科 · 在线支付", "志願推薦 · 院校查詢 · AI 助手 · 學段百科 · 線上支付", "Recommendations · Schools · AI assistant · Stage guides · Online payment", "志望推薦・学校検索・AI アシスタント・学段ガイド・オンライン決済", "지원 추천 · 대학 조회 · AI 도우미 · 학단 가이드 · 온라인 결제"),
        arrayOf("加载中…", "載入中…", "Loading…", "読み込み中…", "불러오는 중…"),
        arrayOf("条目 {0} · 分类 {1} · 今日 {2}", "條目 {0} · 分類 {1} · 今日 {2}", "Entries {0} · Categories {1} · Today {2}", "項目 {0}・分類 {1}・今日 {2}", "항목 {0} · 분류 {1} · 오늘 {2}"),
        arrayOf("知识条目", "知識條目", "Entry", "ナレッジ項目", "지식 항목"),
        arrayOf("还没有记录。完成推荐或兴趣测评后会自动写入。", "還沒有記錄。完成推薦或興趣測評後會自動寫入。", "No records yet. They are added after a recommendation or interest test.", "まだ記録がありません。推薦や興味診断を終えると自動で追加されます。", "기록이 없습니다. 추천 또는 관심 진단 후 자동으로 저장됩니다."),
        arrayOf("加载失败", "載入失敗", "Could not load", "読み込めませんでした", "불러오기 실패"),
        arrayOf("搜索失败", "搜尋失敗", "Search failed", "検索できませんでした", "검색 실패"),
        arrayOf("个人知识库", "個人知識庫", "My knowledge base", "マイナレッジベース", "내 지식베이스"),
        arrayOf("成绩、兴趣和志愿推荐只存在你自己的库里。", "成績、興趣和志願推薦只存在你自己的庫裡。", "Scores, interests and recommendations stay in your own library.", "成績・興味・志望推薦はあなた専用のライブラリにのみ保存されます。", "성적·관심사·지원 추천은 내 라이브러리에만 저장됩니다."),
        arrayOf("志愿服务建议", "志願服務建議", "Application advice", "志望アドバイス", "지원 서비스 제안"),
        arrayOf("记下一条报考偏好", "記下一條報考偏好", "Note an application preference", "出願の希望をメモする", "지원 선호 한 줄 기록"),
        arrayOf("写入我的知识库", "寫入我的知識庫", "Save to my knowledge base", "ナレッジベースに保存", "내 지식 베이스에 저장"),
        arrayOf("搜索自己的记录", "搜尋自己的記錄", "Search my records", "自分の記録を検索", "내 기록 검색"),
        arrayOf("搜索", "搜尋", "Search", "検索", "검색"),
        arrayOf("没有匹配到你自己的记录", "沒有符合的記錄", "No matching records", "一致する記録がありません", "일치하는 내 기록이 없습니다"),
    )
}
