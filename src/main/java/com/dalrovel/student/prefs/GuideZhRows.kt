/*
 * Holds a fixed table of guide and help strings, each row giving one piece of UI text in five
 * locales side by side. The table is built once, when the object is first used, and never changes
 * size afterwards. Callers fetch the whole list through getRows and pick a column themselves; this
 * code does no lookup, fallback or locale matching. Many guide steps appear as a title row, a
 * description row and a "tap here" pointer row, but some steps have only a title and a
 * description. A few steps have two description rows.
 */
package com.dalrovel.student.prefs

/**
 * The getRows function is declared above the rows property, and that order is harmless. A Kotlin
 * object runs all of its property initializers the first time it is touched, before any of its
 * function bodies can execute. So getRows never sees rows uninitialized.
 */
object GuideZhRows {
    /** Each row: zh, zh_TW, en, ja, ko */
    fun getRows(): List<Array<String>> = rows

    /**
     * Every row has exactly five entries, so column indexes run from 0 to 4 in the order the doc
     * comment gives. For example, the row ("下一步", "下一步", "Next", "次へ", "다음") yields "Next" at
     * index 2 and "다음" at index 4. Identical text in the two Chinese columns, as in that row, is
     * written out twice rather than left empty. getRows hands back this same list, not a copy. Its
     * elements are plain mutable arrays, so a write into any row is seen by every later caller.
     */
    private val rows: List<Array<String>> = listOf(
        arrayOf("跳过", "跳過", "Skip", "スキップ", "건너뛰기"),
        arrayOf("上一步", "上一步", "Back", "戻る", "이전"),
        arrayOf("下一步", "下一步", "Next", "次へ", "다음"),
        arrayOf("开始使用", "開始使用", "Get started", "使ってみる", "시작하기"),
        arrayOf(
            "高考志愿推荐", "高考志願推薦", "Gaokao recommendations",
            "高考志望校おすすめ", "가오카오 지원 추천",
        ),
        arrayOf(
            "点首页卡片「高考志愿推荐」，按步骤填写省份、科目和总分，生成冲稳保方案。",
            "點首頁卡片「高考志願推薦」，按步驟填寫省份、科目和總分，產生衝穩保方案。",
            "Tap the \"Gaokao recommendations\" card, enter your province, subjects and total score, and get reach / match / safe options.",
            "ホームの「高考志望校おすすめ」をタップし、省・科目・総得点を入力すると、チャレンジ・適正・安全校の案が作成されます。",
            "홈 카드 「가오카오 지원 추천」을 눌러 성·과목·총점을 순서대로 입력하면 도전·적정·안정 방안이 생성됩니다.",
        ),
        arrayOf(
            "点这里：高考志愿推荐", "點這裡：高考志願推薦", "Tap here: Gaokao recommendations",
            "ここをタップ：高考志望校おすすめ", "여기를 탭: 가오카오 지원 추천",
        ),
        arrayOf(
            "查询院校", "查詢院校", "Find universities",
            "大学を探す", "대학 검색",
        ),
        arrayOf(
            "点底部「院校」标签，按名称搜索大学并查看分数线。",
            "點底部「院校」標籤，按名稱搜尋大學並查看分數線。",
            "Tap the \"Universities\" tab to search by name and view score lines.",
            "下の「大学」タブで大学名を検索し、合格ラインを確認できます。",
            "하단 「대학」탭을 눌러 이름으로 검색하고 커트라인을 확인하세요.",
        ),
        arrayOf(
            "点这里：底部「院校」", "點這裡：底部「院校」", "Tap here: \"Universities\" tab",
            "ここをタップ：下の「大学」", "여기를 탭: 하단 「대학」",
        ),
        arrayOf("AI 智能问答", "AI 智慧問答", "AI Q&A", "AI 質問", "AI 질의응답"),
        arrayOf(
            "点底部「AI」标签，向助手询问院校、专业和录取分数问题。",
            "點底部「AI」標籤，向助手詢問院校、專業和錄取分數問題。",
            "Tap the \"AI\" tab to ask about universities, majors and admission scores.",
            "下の「AI」タブで、大学・専攻・合格点についてアシスタントに質問できます。",
            "하단 「AI」탭을 눌러 대학·전공·합격 점수에 대해 물어보세요.",
        ),
        arrayOf(
            "点这里：底部「AI」", "點這裡：底部「AI」", "Tap here: \"AI\" tab",
            "ここをタップ：下の「AI」", "여기를 탭: 하단 「AI」",
        ),
        arrayOf(
            "我的与设置", "我的與設定", "Me & settings",
            "マイページと設定", "마이·설정",
        ),
        arrayOf(
            "点底部「我的」，可查看资料；设置里可再次打开本操作说明。",
            "點底部「我的」，可查看資料；設定裡可再次開啟本操作說明。",
            "Tap \"Me\" to view your profile; you can reopen this guide from Settings.",
            "下の「マイ」でプロフィールを確認できます。設定からこのガイドを再表示できます。",
            "하단 「마이」를 눌러 프로필을 확인하고, 설정에서 이 가이드를 다시 열 수 있습니다.",
        ),
        arrayOf(
            "点这里：底部「我的」", "點這裡：底部「我的」", "Tap here: \"Me\" tab",
            "ここをタップ：下の「マイ」", "여기를 탭: 하단 「마이」",
        ),
        arrayOf(
            "开始填报", "開始填報", "Start applying",
            "出願を始める", "지원 시작",
        ),
        arrayOf(
            "点首页蓝色按钮「开始填报」，进入高考志愿推荐，填写省份和总分。",
            "點首頁藍色按鈕「開始填報」，進入高考志願推薦，填寫省份和總分。",
            "Tap the blue \"Start applying\" button to open Gaokao recommendations and enter your province and score.",
            "ホームの青い「出願を始める」ボタンから、省と総得点を入力します。",
            "홈의 파란색 버튼 「지원 시작」을 눌러 가오카오 지원 추천으로 이동한 뒤 성과 총점을 입력하세요.",
        ),
        arrayOf(
            "点这里：开始填报", "點這裡：開始填報", "Tap here: Start applying",
            "ここをタップ：出願を始める", "여기를 탭: 지원 시작",
        ),
        arrayOf(
            "志愿推荐", "志願推薦", "Recommendations",
            "志望校おすすめ", "지원 추천",
        ),
        arrayOf(
            "点「志愿推荐」卡片，按步骤完成冲稳保方案。",
            "點「志願推薦」卡片，按步驟完成衝穩保方案。",
            "Tap the \"Recommendations\" card and follow the steps to build your reach / match / safe plan.",
            "「志望校おすすめ」カードから、手順に沿ってチャレンジ・適正・安全校の案を作成します。",
            "「지원 추천」카드를 눌러 단계별로 상향·적정·안정 플랜을 완성하세요.",
        ),
        arrayOf(
            "点这里：志愿推荐", "點這裡：志願推薦", "Tap here: Recommendations",
            "ここをタップ：志望校おすすめ", "여기를 탭：지원 추천",
        ),
        arrayOf(
            "我的与再次指引", "我的與再次指引", "Me & replay guide",
            "マイページとガイド再表示", "마이 & 가이드 다시보기",
        ),
        arrayOf(
            "点底部「我的」查看资料；需要时可再点「查看操作指引」。",
            "點底部「我的」查看資料；需要時可再點「查看操作指引」。",
            "Tap \"Me\" to view your profile; tap \"View guide\" any time to see this again.",
            "下の「マイ」でプロフィールを確認。必要なときは「操作ガイドを見る」で再表示できます。",
            "하단 「마이」에서 프로필을 확인하세요. 필요하면 「조작 가이드 보기」를 다시 탭하세요.",
        ),
        arrayOf(
            "选择高考省份", "選擇高考省份", "Choose your province",
            "受験する省を選択", "가오카오 성 선택",
        ),
        arrayOf(
            "先点一个省份芯片，系统会按该省政策计算总分和志愿规则。",
            "先點一個省份標籤，系統會按該省政策計算總分和志願規則。",
            "Tap a province first; scores and application rules follow that province's policy.",
            "まず省を選ぶと、その省の制度に沿って総得点と出願ルールを計算します。",
            "먼저 성 칩을 탭하세요. 해당 성 정책에 맞춰 총점과 지원 규칙을 계산합니다.",
        ),
        arrayOf(
            "点这里：省份列表", "點這裡：省份列表", "Tap here: province list",
            "ここをタップ：省リスト", "여기를 탭：성 목록",
        ),
        arrayOf(
            "进入下一步", "進入下一步", "Continue",
            "次のステップへ", "다음",
        ),
        arrayOf(
            "选好省份后点「下一步」，继续填写总分、意向地区和专业。",
            "選好省份後點「下一步」，繼續填寫總分、意向地區和專業。",
            "After choosing a province, tap \"Next\" to enter your score, preferred regions and majors.",
            "省を選んだら「次へ」で、総得点・希望地域・専攻を入力します。",
            "성을 고른 뒤 「다음」을 눌러 총점, 희망 지역·전공을 입력하세요.",
        ),
        arrayOf(
            "点这里：下一步", "點這裡：下一步", "Tap here: Next",
            "ここをタップ：次へ", "여기를 탭：다음",
        ),
        arrayOf(
            "输入问题", "輸入問題", "Type a question",
            "質問を入力", "질문 입력",
        ),
        arrayOf(
            "在底部输入框写下院校、专业或分数线相关问题。",
            "在底部輸入框寫下院校、專業或分數線相關問題。",
            "Type a question about universities, majors or score lines in the box below.",
            "下の入力欄に、大学・専攻・合格ラインについての質問を書きます。",
            "하단 입력창에 대학·전공·점수선 관련 질문을 입력하세요.",
        ),
        arrayOf(
            "点这里：输入框", "點這裡：輸入框", "Tap here: input box",
            "ここをタップ：入力欄", "여기를 탭：입력창",
        ),
        arrayOf(
            "发送提问", "傳送提問", "Send",
            "送信する", "전송",
        ),
        arrayOf(
            "点右侧「发送」即可提问，AI 会结合招生政策作答。",
            "點右側「傳送」即可提問，AI 會結合招生政策作答。",
            "Tap \"Send\" on the right; the AI answers based on admission policies.",
            "右の「送信」で質問すると、AI が入試制度を踏まえて回答します。",
            "오른쪽 「전송」을 누르면 AI가 입학 정책을 반영해 답변합니다.",
        ),
        arrayOf(
            "点右侧纸飞机按钮发送，AI 会结合招生政策作答。",
            "點右側紙飛機按鈕傳送，AI 會結合招生政策作答。",
            "Tap the paper-plane button to send; the AI answers based on admission policies.",
            "右の紙飛行機ボタンで送信すると、AI が入試制度を踏まえて回答します。",
            "오른쪽 종이비행기 버튼을 눌러 전송하세요. AI가 입학 정책을 반영해 답변합니다.",
        ),
        arrayOf(
            "点这里：发送", "點這裡：傳送", "Tap here: Send",
            "ここをタップ：送信", "여기를 탭：전송",
        ),
        arrayOf(
            "选择规划类型", "選擇規劃類型", "Choose a plan type",
            "プランの種類を選択", "계획 유형 선택",
        ),
        arrayOf(
            "先选考研、保研或读博，表单会按类型显示需要填写的项目。",
            "先選考研、保研或讀博，表單會按類型顯示需要填寫的項目。",
            "Pick entrance exam, recommended admission or PhD; the form shows the fields for that type.",
            "院試・推薦入学・博士課程から選ぶと、種類に合わせて入力項目が表示されます。",
            "먼저 대학원 입시·추천 입학·박사 중 하나를 고르면 유형별 입력 항목이 표시됩니다.",
        ),
        arrayOf(
            "点这里：规划类型", "點這裡：規劃類型", "Tap here: plan type",
            "ここをタップ：プランの種類", "여기를 탭：계획 유형",
        ),
        arrayOf(
            "填写背景信息", "填寫背景資訊", "Fill in your background",
            "経歴を入力", "배경 정보 입력",
        ),
        arrayOf(
            "本科院校和专业必填；GPA、排名、英语、科研等填得越全，方案越准。",
            "本科院校和專業必填；GPA、排名、英語、科研等填得越全，方案越準。",
            "Undergraduate school and major are required; the more you add (GPA, rank, English, research), the better the plan.",
            "出身大学と専攻は必須です。GPA・順位・英語・研究経験などを詳しく書くほど、精度が上がります。",
            "학부 대학·전공은 필수입니다. GPA·순위·영어·연구 등을 자세히 적을수록 계획이 정확해집니다.",
        ),
        arrayOf(
            "点这里：本科背景", "點這裡：本科背景", "Tap here: undergraduate background",
            "ここをタップ：学部の経歴", "여기를 탭：학부 배경",
        ),
        arrayOf(
            "生成规划报告", "產生規劃報告", "Generate plan",
            "プランを作成", "계획 생성",
        ),
        arrayOf(
            "点「生成规划报告」，约 2 分钟完成；可离开本页，回来在「历史规划」查看。",
            "點「產生規劃報告」，約 2 分鐘完成；可離開本頁，回來在「歷史規劃」查看。",
            "Tap \"Generate plan\"; it takes about 2 minutes. You can leave and find it later under \"Past plans\".",
            "「プランを作成」をタップすると約 2 分で完成します。ページを離れても「過去のプラン」で確認できます。",
            "「계획 보고서 생성」을 누르면 약 2분 소요됩니다. 페이지를 떠나도 「과거 계획」에서 확인할 수 있습니다.",
        ),
        arrayOf(
            "点这里：生成规划报告", "點這裡：產生規劃報告", "Tap here: Generate plan",
            "ここをタップ：プランを作成", "여기를 탭：계획 보고서 생성",
        ),
        arrayOf(
            "看懂分析图表", "看懂分析圖表", "Read the charts",
            "グラフの見方", "분석 차트 보기",
        ),
        arrayOf(
            "图表按冲刺、稳妥、保底统计院校数量，并对比各院校的录取概率。",
            "圖表按衝刺、穩妥、保底統計院校數量，並對比各院校的錄取機率。",
            "The chart counts schools by reach / match / safe and compares each school's admission chance.",
            "グラフはチャレンジ・適正・安全校の校数と、各校の合格可能性を比較します。",
            "차트는 상향·적정·안정별 대학 수를 집계하고 각 대학의 합격 확률을 비교합니다.",
        ),
        arrayOf(
            "点这里：数据分析图表", "點這裡：數據分析圖表", "Here: data charts",
            "ここ：分析グラフ", "여기를 탭：데이터 분석 차트",
        ),
        arrayOf(
            "AI 重写段落", "AI 重寫段落", "Rewrite with AI",
            "AI で書き直す", "AI 문단 다시쓰기",
        ),
        arrayOf(
            "对某段内容不满意，点「AI 重写」并写下要求；不满意可「还原上一版」。",
            "對某段內容不滿意，點「AI 重寫」並寫下要求；不滿意可「還原上一版」。",
            "Not happy with a section? Tap \"AI rewrite\" and describe what you want; use \"Restore previous\" to undo.",
            "内容が気に入らない段落は「AI 書き直し」で要望を入力。「前の版に戻す」で元に戻せます。",
            "특정 문단이 마음에 들지 않으면 「AI 다시쓰기」를 눌러 요청을 적으세요. 「이전 버전 복원」으로 되돌릴 수 있습니다.",
        ),
        arrayOf(
            "点这里：AI 重写", "點這裡：AI 重寫", "Tap here: AI rewrite",
            "ここをタップ：AI 書き直し", "여기를 탭：AI 다시쓰기",
        ),
        arrayOf(
            "分段解读与 AI 重写", "分段解讀與 AI 重寫", "Section analysis & AI rewrite",
            "セクション解説と AI 書き直し", "구간 해설 & AI 다시쓰기",
        ),
        arrayOf(
            "报告按维度分段解读；对某段不满意，点该段右上角「AI 重写」并写下要求。",
            "報告按維度分段解讀；對某段不滿意，點該段右上角「AI 重寫」並寫下要求。",
            "The report is split into sections; if one isn't right, tap \"AI rewrite\" at its top-right and describe what you want.",
            "レポートは観点ごとに解説されます。気になる段落は右上の「AI 書き直し」から要望を入力できます。",
            "보고서는 항목별로 해설됩니다. 특정 구간이 마음에 들지 않으면 우측 상단 「AI 다시쓰기」를 눌러 요청을 적으세요.",
        ),
        arrayOf(
            "点这里：分段解读", "點這裡：分段解讀", "Here: section analysis",
            "ここ：セクション解説", "여기를 탭：구간 해설",
        ),
        arrayOf(
            "冲稳保分布", "衝穩保分布", "Reach / match / safe mix",
            "チャレンジ・適正・安全校の配分", "상향·적정·안정 분포",
        ),
        arrayOf(
            "这里统计冲刺、稳妥、保底各有几个志愿，建议三档都有，避免滑档。",
            "這裡統計衝刺、穩妥、保底各有幾個志願，建議三檔都有，避免滑檔。",
            "This counts your reach, match and safe choices; keep all three to avoid missing out.",
            "チャレンジ・適正・安全校の数です。不合格を避けるため、3 区分すべてを含めましょう。",
            "상향·적정·안정 지원 수를 집계합니다. 세 단계를 모두 채워 미끄러짐을 피하세요.",
        ),
        arrayOf(
            "点这里：志愿分布", "點這裡：志願分布", "Here: choice distribution",
            "ここ：志望校の配分", "여기를 탭：지원 분포",
        ),
        arrayOf(
            "图表按报告里的志愿数据绘制，可对比录取概率、参考分和城市分布。",
            "圖表按報告裡的志願數據繪製，可對比錄取機率、參考分和城市分布。",
            "Charts are drawn from your report data: compare admission chance, reference scores and cities.",
            "グラフはレポートのデータから描画され、合格可能性・参考点・都市の分布を比較できます。",
            "보고서의 지원 데이터로 그린 차트입니다. 합격 확률·참고 점수·도시 분포를 비교할 수 있습니다.",
        ),
        arrayOf(
            "点这里：分析图表", "點這裡：分析圖表", "Here: charts",
            "ここ：分析グラフ", "여기를 탭：분석 차트",
        ),
        arrayOf(
            "下载完整报告", "下載完整報告", "Download full report",
            "完全版レポートをダウンロード", "전체 리포트 다운로드",
        ),
        arrayOf(
            "点「下载 PDF 报告」或「下载 Word 报告」，保存后可分享给家人或老师。",
            "點「下載 PDF 報告」或「下載 Word 報告」，儲存後可分享給家人或老師。",
            "Tap \"Download PDF\" or \"Download Word\" to save and share with family or teachers.",
            "「PDF をダウンロード」または「Word をダウンロード」で保存し、家族や先生と共有できます。",
            "「PDF 리포트 다운로드」또는「Word 리포트 다운로드」를 눌러 저장한 뒤 가족이나 선생님과 공유할 수 있어요.",
        ),
        arrayOf(
            "点这里：下载报告", "點這裡：下載報告", "Tap here: download",
            "ここをタップ：ダウンロード", "여기를 탭: 리포트 다운로드",
        ),
        arrayOf(
            "解锁完整报告", "解鎖完整報告", "Unlock full report",
            "完全版レポートを解除", "전체 리포트 잠금 해제",
        ),
        arrayOf(
            "未解锁时每档只展示前 3 个志愿；解锁后可查看全部志愿并下载 PDF / Word。",
            "未解鎖時每檔只展示前 3 個志願；解鎖後可查看全部志願並下載 PDF / Word。",
            "Before unlocking, only the top 3 choices per tier are shown; unlock to see all and download PDF / Word.",
            "解除前は各区分の上位 3 校のみ表示されます。解除するとすべて閲覧でき、PDF / Word も保存できます。",
            "잠금 해제 전에는 구간별로 상위 3개 지원만 표시되며, 해제 후 전체 지원을 보고 PDF / Word를 다운로드할 수 있어요.",
        ),
        arrayOf(
            "点这里：解锁报告", "點這裡：解鎖報告", "Tap here: unlock",
            "ここをタップ：解除", "여기를 탭: 리포트 잠금 해제",
        ),
        arrayOf(
            "切换院校类别", "切換院校類別", "Switch category",
            "カテゴリを切り替え", "학교 유형 전환",
        ),
        arrayOf(
            "先选类别：大学、高职或中小学，下方列表会随之切换。",
            "先選類別：大學、高職或中小學，下方列表會隨之切換。",
            "Pick a category (universities, vocational, majors or K-12); the list below updates.",
            "まずカテゴリ（大学・高職・中小学校など）を選ぶと、下のリストが切り替わります。",
            "먼저 유형을 선택하세요: 대학, 전문대 또는 초중고. 아래 목록이 함께 바뀝니다.",
        ),
        arrayOf(
            "点这里：类别标签", "點這裡：類別標籤", "Tap here: category tabs",
            "ここをタップ：カテゴリ", "여기를 탭: 유형 탭",
        ),
        arrayOf(
            "搜索院校", "搜尋院校", "Search schools",
            "学校を検索", "학교 검색",
        ),
        arrayOf(
            "输入院校名称后点「搜索」，点列表里的院校可查看详情和历年分数线。",
            "輸入院校名稱後點「搜尋」，點列表裡的院校可查看詳情和歷年分數線。",
            "Enter a name and tap \"Search\"; tap a school to see details and past score lines.",
            "学校名を入力して「検索」。リストの学校をタップすると詳細と過去の合格ラインを確認できます。",
            "학교명을 입력한 뒤 「검색」을 누르고, 목록에서 학교를 누르면 상세 정보와 역대 커트라인을 볼 수 있어요.",
        ),
        arrayOf(
            "点这里：搜索框", "點這裡：搜尋框", "Tap here: search box",
            "ここをタップ：検索欄", "여기를 탭: 검색창",
        ),
        arrayOf(
            "选择省份和城市", "選擇省份和城市", "Choose province and city",
            "省と都市を選択", "시·도와 도시 선택",
        ),
        arrayOf(
            "先点省份，再点城市；各城市中考满分和政策不同，会按所选城市计算。",
            "先點省份，再點城市；各城市中考滿分和政策不同，會按所選城市計算。",
            "Tap a province, then a city; full marks and policies differ by city.",
            "省、次に都市を選びます。満点や制度は都市ごとに異なり、選んだ都市で計算します。",
            "먼저 시·도를 누른 뒤 도시를 선택하세요. 도시마다 중카오 만점과 정책이 다르며, 선택한 도시 기준으로 계산됩니다.",
        ),
        arrayOf(
            "选好城市后点「下一步」，填写中考总分。",
            "選好城市後點「下一步」，填寫中考總分。",
            "After choosing a city, tap \"Next\" to enter your total score.",
            "都市を選んだら「次へ」で総得点を入力します。",
            "도시를 선택한 뒤 「다음」을 눌러 중카오 총점을 입력하세요.",
        ),
        arrayOf(
            "填写中考总分", "填寫中考總分", "Enter your total score",
            "高校入試の総得点を入力", "중카오 총점 입력",
        ),
        arrayOf(
            "输入预估或实际总分，满分以所选城市为准。",
            "輸入預估或實際總分，滿分以所選城市為準。",
            "Enter your estimated or actual total; full marks follow the selected city.",
            "予想または実際の総得点を入力します。満点は選んだ都市の基準です。",
            "예상 또는 실제 총점을 입력하세요. 만점은 선택한 도시 기준입니다.",
        ),
        arrayOf(
            "点这里：总分", "點這裡：總分", "Tap here: total score",
            "ここをタップ：総得点", "여기를 탭: 총점",
        ),
        arrayOf(
            "查看可报高中", "查看可報高中", "See matching high schools",
            "出願できる高校を見る", "지원 가능 고교 보기",
        ),
        arrayOf(
            "点按钮后，按你的分数对照本市重点高中参考线，标出冲、稳、保。",
            "點按鈕後，按你的分數對照本市重點高中參考線，標出衝、穩、保。",
            "Tap to compare your score with local key high schools' reference lines, marked reach / match / safe.",
            "ボタンを押すと、得点を市内の重点高校の参考ラインと比べ、チャレンジ・適正・安全を表示します。",
            "버튼을 누르면 내 점수를 해당 시 주요 고교 참고선과 비교해 도전·적정·안정으로 표시합니다.",
        ),
        arrayOf(
            "点这里：查看高中", "點這裡：查看高中", "Tap here: view schools",
            "ここをタップ：高校を見る", "여기를 탭: 고교 보기",
        ),
        arrayOf(
            "本页帮助", "本頁說明", "Help for this page",
            "このページのヘルプ", "이 페이지 도움말",
        ),
        arrayOf(
            "本页引导", "本頁引導", "Guide for this page",
            "このページのガイド", "이 페이지 가이드",
        ),
        arrayOf(
            "问 AI 助手", "問 AI 助手", "Ask the AI assistant",
            "AI アシスタントに聞く", "AI 어시스턴트에게 묻기",
        ),
        arrayOf(
            "查看全部指引", "查看全部指引", "Replay all guides",
            "すべてのガイドを見る", "전체 가이드 보기",
        ),
        arrayOf(
            "本页操作视频", "本頁操作影片", "Video for this page",
            "このページの操作動画", "이 페이지 사용 영상",
        ),
        arrayOf(
            "全部操作视频", "全部操作影片", "All how-to videos",
            "すべての操作動画", "전체 사용 영상",
        ),
    )
}
