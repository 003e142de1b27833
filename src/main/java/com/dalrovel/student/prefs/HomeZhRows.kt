/*
 * Holds a fixed five-language table of home-screen text: section titles, feature entry labels,
 * stage tips, greeting templates and short motivational lines. All the data sits in the single
 * rows list, which is built once when the object is first accessed. Nothing here looks up, formats
 * or selects a row, so callers rely only on each row's position order and on the "{0}" tokens that
 * some rows carry. The object is internal, so only code in the same module can read it.
 */
package com.dalrovel.student.prefs

/**
 * 简体中文文案 → 繁体中文、英文、日文、韩文；每行按此顺序排列。
 */
internal object HomeZhRows {
    /**
     * The suppression quiets a length lint rule that this single listOf initializer would
     * otherwise trip. Array<String> does not fix a row's length, so the five-column order is kept
     * only by hand; every row shown has exactly five entries. The first-column strings are all
     * distinct, but other columns do repeat: for example, both "攻略" and "指南" map to the same
     * Korean word. Rows such as "草稿：{0}" and "考生{0}" keep the same "{0}" token in all five
     * columns. Any new or edited template row should keep that token in every language, so the
     * same argument fits each translation.
     */
    @Suppress("LongMethod")
    val rows: List<Array<String>> = listOf(
        arrayOf("填报方法论", "填報方法論", "Application playbook", "出願の進め方", "지원 작성 방법론"),
        arrayOf("三步把志愿从「凭感觉」变成「有依据」", "三步把志願從「憑感覺」變成「有依據」", "Three steps from guesswork to evidence", "3ステップで「感覚」から「根拠ある」志望校選びへ", "세 단계로 지원을 「감」에서 「근거」로"),
        arrayOf("已保存省份与分数草稿", "已儲存省份與分數草稿", "Province and score draft saved", "地域とスコアの下書きを保存済み", "성·점수 초안이 저장되었습니다"),
        arrayOf("草稿：{0}", "草稿：{0}", "Draft: {0}", "下書き：{0}", "초안：{0}"),
        arrayOf("结合兴趣与成绩，看看冲稳保怎么配", "結合興趣與成績，看看衝穩保怎麼配", "See how to mix reach, match and safety picks", "興味とスコアからチャレンジ・適正・安全校を組み合わせる", "흥미와 성적으로 도전·적정·안정 조합 보기"),
        arrayOf("回顾冲稳保与专业建议", "回顧衝穩保與專業建議", "Review your picks and major advice", "推薦校と専攻アドバイスを振り返る", "도전·적정·안정과 전공 제안 다시보기"),
        arrayOf("先定省份与分数，冲稳保分层更有底", "先定省份與分數，衝穩保分層更有底", "Set your province and score first for better tiers", "先に地域とスコアを決めると推薦が的確に", "먼저 성·점수를 정하면 도전·적정·안정이 더 탄해져요"),
        arrayOf("选科参考：{0}", "選科參考：{0}", "Subject tip: {0}", "科目選択の参考：{0}", "과목 선택 참고：{0}"),
        arrayOf("继续测评", "繼續測評", "Continue test", "テストを続ける", "평가 이어하기"),
        arrayOf("兴趣测评", "興趣測評", "Interest test", "興味診断", "흥미 평가"),
        arrayOf("特长生", "特長生", "Talent track", "特長生", "특기생"),
        arrayOf("中考志愿", "中考志願", "Zhongkao", "高校受験", "중카오 지원"),
        arrayOf("高考志愿", "高考志願", "Gaokao", "大学受験", "가오카오 지원"),
        arrayOf("问小愿", "問小願", "Ask AI", "AIに質問", "샤오위안에게 묻기"),
        arrayOf("学校百科", "學校百科", "School wiki", "学校百科", "학교 백과"),
        arrayOf("小升初", "小升初", "Middle school", "中学進学", "초등→중등"),
        arrayOf("幼升小", "幼升小", "Primary school", "小学校入学", "유치원→초등"),
        arrayOf("专业查询", "專業查詢", "Majors", "専攻検索", "전공 조회"),
        arrayOf("我的报告", "我的報告", "My reports", "マイレポート", "내 리포트"),
        arrayOf("按学段走完升学", "按學段走完升學", "Plan stage by stage", "学年ごとに進学を計画", "학단계별로 진학 완료"),
        arrayOf(
            "幼儿园看择园与幼升小，小学看小升初。名单可复制，学校详情可问 AI。",
            "幼兒園看擇園與幼升小，小學看小升初。名單可複製，學校詳情可問 AI。",
            "Kindergarten: choose a kindergarten and primary school. Primary: middle-school entry. Copy lists and ask AI about any school.",
            "幼稚園では園選びと小学校入学、小学校では中学進学を。リストはコピーでき、学校の詳細はAIに聞けます。",
            "유치원은 원 선택과 유치원→초등, 초등은 초등→중등. 목록은 복사하고, 학교 상세는 AI에게 물을 수 있어요.",
        ),
        arrayOf("兴趣先于热门", "興趣先於熱門", "Interests before trends", "人気より興味を優先", "인기보다 흥미 먼저"),
        arrayOf(
            "先完成兴趣画像，再选特长与培训方向，比盲目跟风更稳妥。",
            "先完成興趣畫像，再選特長與培訓方向，比盲目跟風更穩妥。",
            "Build your interest profile first, then pick talents and training. Safer than following trends.",
            "まず興味プロフィールを作り、それから特技や習い事を選ぶ方が確実です。",
            "먼저 흥미 프로필을 만든 뒤 특기와 교육 방향을 고르세요. 무작정 따라가기보다 안전해요.",
        ),
        arrayOf("善用小愿助手", "善用小願助手", "Use the AI assistant", "AIアシスタントを活用", "샤오위안 도우미 활용하기"),
        arrayOf(
            "择园对照、小升初冲稳保都可以直接问 DexuebaoAI 1.8。",
            "擇園對照、小升初衝穩保都可以直接問 DexuebaoAI 1.8。",
            "Ask DexuebaoAI 1.8 to compare kindergartens or plan middle-school picks.",
            "園の比較や中学進学の志望校選びはDexuebaoAI 1.8に直接聞けます。",
            "원 비교, 초등→중등 도전·적정·안정은 DexuebaoAI 1.8에 바로 물어보세요.",
        ),
        arrayOf("中考冲稳保搭配", "中考衝穩保搭配", "Mix your Zhongkao picks", "高校受験の志望校を組み合わせる", "중카오 도전·적정·안정 조합"),
        arrayOf(
            "指标到校与统招批次不同，避免全部填热门校。",
            "指標到校與統招批次不同，避免全部填熱門校。",
            "Quota and general batches differ. Avoid listing only popular schools.",
            "配分枠と一般枠は異なります。人気校ばかりにしないようにしましょう。",
            "지표할당과 일반모집 배치는 달라요. 인기교만 넣지 마세요.",
        ),
        arrayOf("兴趣对接选科", "興趣對接選科", "Match interests to subjects", "興味を科目選択につなげる", "흥미와 과목 선택 맞추기"),
        arrayOf(
            "初中特长测评结果，可提前对照高中选科方向。",
            "初中特長測評結果，可提前對照高中選科方向。",
            "Use middle-school talent results to plan high-school subjects early.",
            "中学の特技診断の結果で、高校の科目選択を早めに検討できます。",
            "중학교 특기 평가 결과로 고교 과목 방향을 미리 맞춰 보세요.",
        ),
        arrayOf("初升高路径", "初升高路徑", "Middle to high school", "中学から高校へ", "중→고 경로"),
        arrayOf(
            "先看初升高匹配，再结合中考志愿分层。",
            "先看初升高配對，再結合中考志願分層。",
            "Check high-school matches first, then tier your Zhongkao choices.",
            "まず高校とのマッチングを見て、高校受験の志望校を分けましょう。",
            "먼저 중→고 매칭을 보고, 중카오 지원을 층별로 나누세요.",
        ),
        arrayOf("先定省份再填分数", "先定省份再填分數", "Choose your province first", "先に地域を決める", "먼저 성 선택 후 점수 입력"),
        arrayOf(
            "同一分数在不同省份对应位次不同，先选高考省份。",
            "同一分數在不同省份對應位次不同，先選高考省份。",
            "The same score ranks differently by province, so pick your exam province first.",
            "同じ点数でも地域で順位が変わるため、先に受験地域を選びましょう。",
            "같은 점수도 성마다 등수가 달라요. 먼저 가오카오 응시 성을 고르세요.",
        ),
        arrayOf("冲稳保搭配", "衝穩保搭配", "Mix reach, match and safety", "チャレンジ・適正・安全校を組み合わせる", "도전·적정·안정 조합"),
        arrayOf(
            "推荐结果按冲、稳、保分层，避免全部填热门校。",
            "推薦結果按衝、穩、保分層，避免全部填熱門校。",
            "Results are grouped into reach, match and safety. Avoid listing only popular schools.",
            "推薦結果はチャレンジ・適正・安全校に分かれます。人気校だけに偏らないようにしましょう。",
            "추천 결과는 도전·적정·안정으로 나뉘어요. 인기교만 넣지 마세요.",
        ),
        arrayOf("选科服务专业", "選科服務專業", "Subjects serve your major", "科目は専攻のために選ぶ", "과목 선택은 전공을 위해"),
        arrayOf(
            "兴趣建议关注：{0}。再结合院校专业组填报。",
            "興趣建議關注：{0}。再結合院校專業組填報。",
            "Interests suggest: {0}. Then apply by school-major group.",
            "興味からのおすすめ：{0}。大学・専攻グループと合わせて出願しましょう。",
            "흥미 제안 관심사：{0}. 이어서 대학·전공 그룹으로 지원하세요.",
        ),
        arrayOf("先完成兴趣测评获取选科建议，再填专业组。", "先完成興趣測評取得選科建議，再填專業組。", "Take the interest test for subject advice, then choose major groups.", "興味診断で科目のアドバイスを得てから専攻グループを選びましょう。", "먼저 흥미 평가로 과목 조언을 받은 뒤 전공 그룹을 채우세요."),
        arrayOf("幼儿园到高考，按学段一条路径走完。", "幼兒園到高考，按學段一條路徑走完。", "From kindergarten to Gaokao, one stage at a time.", "幼稚園から大学受験まで、学年ごとに一本の道で。", "유치원부터 수능(가오카오)까지, 학단계별로 한 길로."),
        arrayOf("先完成兴趣画像，再选专业方向。", "先完成興趣畫像，再選專業方向。", "Build your interest profile, then choose a field.", "まず興味プロフィールを作り、それから専攻分野を選びましょう。", "먼저 흥미 프로필을 완성한 뒤 전공 방향을 고르세요."),
        arrayOf("学校对比、选科搭配都可以直接问小愿。", "學校對比、選科搭配都可以直接問小願。", "Ask the AI to compare schools or plan subjects.", "学校の比較や科目の組み合わせはAIに直接聞けます。", "학교 비교, 과목 조합은 샤오위안에게 바로 물어보세요."),
        arrayOf("游客", "遊客", "Guest", "ゲスト", "게스트"),
        arrayOf("同学", "同學", "Student", "学生さん", "학생"),
        arrayOf("考生{0}", "考生{0}", "Student {0}", "受験生{0}", "수험생 {0}"),
        arrayOf("{0}，升学路上一起加油", "{0}，升學路上一起加油", "{0}, let's keep going together", "{0}さん、進学の道を一緒に頑張ろう", "{0}님, 진학의 길을 함께 힘내요"),
        arrayOf("新的一天，潜力满格", "新的一天，潛力滿格", "A new day, full of potential", "新しい一日、可能性は満タン", "새로운 하루, 잠재력 가득"),
        arrayOf("早起的你，已经赢一半", "早起的你，已經贏一半", "Up early, you're halfway there", "早起きのあなたは、もう半分勝っている", "일찍 일어난 당신, 이미 절반은 이겼어요"),
        arrayOf("今天也要闪闪发光", "今天也要閃閃發光", "Shine bright today too", "今日もキラキラ輝こう", "오늘도 반짝반짝 빛나요"),
        arrayOf("醒来就向目标靠近一步", "醒來就向目標靠近一步", "One step closer to your goal each morning", "目覚めたら目標に一歩近づこう", "눈뜨면 목표에 한 걸음 더 가까이"),
        arrayOf("清晨加油，越努力越幸运", "清晨加油，越努力越幸運", "The harder you work, the luckier you get", "朝から頑張ろう、努力するほど運も味方に", "아침부터 힘내요, 노력할수록 운도 따라와요"),
        arrayOf("午后继续，稳扎稳打", "午後繼續，穩紮穩打", "Keep going this afternoon, step by step", "午後も着実に一歩ずつ", "오후에도 차근차근 꾸준히"),
        arrayOf("每一步都算数，加油", "每一步都算數，加油", "Every step counts. Keep it up", "一歩一歩に意味がある、頑張って", "한 걸음 한 걸음이 소중해요, 힘내요"),
        arrayOf("别着急，你正在变强", "別著急，你正在變強", "No rush, you're getting stronger", "焦らないで、あなたは強くなっている", "서두르지 마요, 당신은 강해지고 있어요"),
        arrayOf("坚持当下，未来可期", "堅持當下，未來可期", "Keep at it, the future looks bright", "今を続ければ、未来は明るい", "지금을 버티면 미래가 기대돼요"),
        arrayOf("相信自己，你很棒", "相信自己，你很棒", "Believe in yourself. You're doing great", "自分を信じて、あなたは素晴らしい", "자신을 믿어요, 당신은 멋져요"),
        arrayOf("夜色温柔，你也很努力", "夜色溫柔，你也很努力", "A gentle evening, and you worked hard", "穏やかな夜、あなたもよく頑張った", "부드러운 밤, 당신도 정말 애썼어요"),
        arrayOf("今天辛苦了，明天会更好", "今天辛苦了，明天會更好", "Well done today. Tomorrow will be better", "今日もお疲れさま、明日はもっと良くなる", "오늘도 수고했어요, 내일은 더 좋을 거예요"),
        arrayOf("收工前再给自己一点鼓励", "收工前再給自己一點鼓勵", "Give yourself a little cheer before you wrap up", "一日の終わりに自分を少し励まそう", "하루를 마치기 전에 자신을 조금 더 격려해요"),
        arrayOf("梦想在前方，别停下脚步", "夢想在前方，別停下腳步", "Your dream is ahead. Don't stop now", "夢は前にある、足を止めないで", "꿈은 앞에 있어요, 멈추지 마요"),
        arrayOf("休息是为了走得更远", "休息是為了走得更遠", "Rest helps you go further", "休むのは、もっと遠くへ行くため", "쉬는 것은 더 멀리 가기 위해서예요"),
        arrayOf("深夜也别忘了照顾自己", "深夜也別忘了照顧自己", "Late at night, take care of yourself", "深夜でも自分を大切にね", "늦은 밤에도 자신을 챙기세요"),
        arrayOf("慢一点也没关系，别放弃", "慢一點也沒關係，別放棄", "It's okay to go slow. Don't give up", "ゆっくりでも大丈夫、諦めないで", "천천히 가도 괜찮아요, 포기하지 마요"),
        arrayOf("星星都看着你呢，加油", "星星都看著你呢，加油", "The stars are cheering you on", "星たちが見守っているよ、頑張って", "별들이 지켜보고 있어요, 힘내요"),
        arrayOf("今天的坚持，都算数", "今天的堅持，都算數", "Today's effort all counts", "今日の頑張りは、すべて意味がある", "오늘의 노력은 모두 의미가 있어요"),
        arrayOf("常用功能", "常用功能", "Quick access", "よく使う機能", "자주 쓰는 기능"),
        arrayOf("升学", "升學", "Journey", "進学", "진학"),
        arrayOf("工具箱", "工具箱", "Tools", "ツール", "도구"),
        arrayOf("全学段", "全學段", "All stages", "全学段", "전 단계"),
        arrayOf("攻略", "攻略", "Playbook", "攻略", "가이드"),
        arrayOf("概览", "概覽", "Overview", "概要", "개요"),
        arrayOf("洞察", "洞察", "Insight", "インサイト", "인사이트"),
        arrayOf("服务", "服務", "Services", "サービス", "서비스"),
        arrayOf("成长", "成長", "Growth", "成長", "성장"),
        arrayOf("个人", "個人", "Personal", "個人", "개인"),
        arrayOf("支持", "支援", "Support", "サポート", "서포트"),
        arrayOf("指南", "指南", "Guide", "ガイド", "가이드"),
        arrayOf("院校库", "院校庫", "Catalog", "学校一覧", "학교 목록"),
        arrayOf("安全登录", "安全登入", "Secure sign-in", "安全ログイン", "안전 로그인"),
        arrayOf("个性化", "個人化", "Personalize", "カスタマイズ", "맞춤 설정"),
        arrayOf("解锁", "解鎖", "Unlock", "ロック解除", "잠금 해제"),
        arrayOf("档案", "檔案", "Archive", "アーカイブ", "보관함"),
        arrayOf("推荐结果", "推薦結果", "Results", "推薦結果", "추천 결과"),
        arrayOf("校园", "校園", "Campus", "キャンパス", "캠퍼스"),
        arrayOf("切换学段", "切換學段", "Switch stage", "学段を切替", "학년 단계 변경"),
        arrayOf("本学段操作视频", "本學段操作影片", "How-to video for this stage", "この学段の操作動画", "이 단계 사용법 영상"),
        arrayOf("升学小贴士", "升學小貼士", "Admission tips", "進学のヒント", "진학 팁"),
        arrayOf("初升高", "初升高", "High school entry", "高校進学", "고등학교 진학"),
        arrayOf("查院校", "查院校", "Find universities", "大学を探す", "대학 찾기"),
        arrayOf("知识库", "知識庫", "Knowledge base", "ナレッジベース", "지식 베이스"),
        arrayOf("未定学段", "未定學段", "Stage not set", "学段未設定", "단계 미설정"),
    )
}
