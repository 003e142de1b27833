/*
 * Holds the app's catalog labels as one shared table: a singleton whose single list is built once,
 * on first access to the object. Each row is a fixed-width array of the same phrase in five
 * languages. The labels cover school stages, admissions text, school categories and subject
 * categories. Rows with numbered slots such as {0} keep those slots in every language, so one set
 * of arguments fits whichever column is read.
 */
package com.dalrovel.student.prefs

/**
 * Catalog text rows. Each row holds one entry in Simplified Chinese, Traditional Chinese,
 * English, Japanese and Korean, in that order.
 */
internal object CatalogZhRows {
    /**
     * Every array must keep exactly five entries in the documented column order, because a column
     * position stands for one language across all rows. A shorter array would leave some languages
     * without that phrase. Slots are numbered rather than positional so each language can place
     * them freely. For example, the {0} slot comes after the count in "共 {0} 个" but before it in
     * "{0} in total". A single column does not pick out one row: the Korean "추천" appears in two
     * rows, and the English "Arts" appears in two rows. The Simplified and Traditional columns are
     * sometimes identical, as in "最高 {0}".
     */
    val rows: List<Array<String>> = listOf(
        arrayOf("幼儿园 · 幼升小", "幼兒園 · 幼升小", "Kindergarten · Primary entry", "幼稚園・小学校入学", "유치원 · 초등 입학"),
        arrayOf("看园所、比环境，提前规划入学", "看園所、比環境，提前規劃入學", "Compare kindergartens and plan school entry early", "園や環境を比べて、入学を早めに計画", "유치원과 환경을 비교하고 입학을 미리 계획하세요"),
        arrayOf("小学 · 小升初", "小學 · 小升初", "Primary · Junior high entry", "小学校・中学進学", "초등 · 중학 진학"),
        arrayOf("了解初中学校，规划小升初", "了解初中學校，規劃小升初", "Explore junior high schools and plan the move", "中学校を知り、進学を計画", "중학교를 알아보고 진학을 계획하세요"),
        arrayOf("初中 · 中考 · 初升高", "初中 · 中考 · 初升高", "Junior high · Zhongkao · Senior high entry", "中学・中考・高校進学", "중학 · 중카오 · 고교 진학"),
        arrayOf("看高中与职校，也能提前了解大学", "看高中與職校，也能提前了解大學", "Explore high schools and vocational schools, and preview universities", "高校・職業校を見て、大学も早めに知る", "고등학교와 직업학교를 보고 대학도 미리 알아보세요"),
        arrayOf("考研 · 保研 · 读博", "考研 · 保研 · 讀博", "Postgraduate · Recommendation · PhD", "大学院受験・推薦・博士", "대학원 시험 · 추천 진학 · 박사"),
        arrayOf("考研 / 保研 / 读博", "考研 / 保研 / 讀博", "Postgraduate / Recommendation / PhD", "大学院受験 / 推薦 / 博士", "대학원 시험 / 추천 진학 / 박사"),
        arrayOf("查院校、看专业，规划深造方向", "查院校、看專業，規劃深造方向", "Search schools and majors to plan further study", "大学と専攻を調べて進学先を計画", "학교와 전공을 찾아 진학 방향을 계획하세요"),
        arrayOf("高考志愿 · 选大学", "高考志願 · 選大學", "Gaokao applications · Choose a university", "高考志望・大学選び", "가오카오 지원 · 대학 선택"),
        arrayOf("{0} 所高校 · {1} 个专业", "{0} 所高校 · {1} 個專業", "{0} universities · {1} majors", "大学 {0} 校・専攻 {1} 件", "대학 {0}곳 · 전공 {1}개"),
        arrayOf("为你推荐", "為你推薦", "Recommended for you", "あなたへのおすすめ", "추천"),
        arrayOf("适合你", "適合你", "For you", "あなた向け", "추천"),
        arrayOf("对比园所，就近择园", "對比園所，就近擇園", "Compare kindergartens nearby", "近くの園を比べて選ぶ", "가까운 유치원을 비교해 선택"),
        arrayOf("了解小学入学政策", "了解小學入學政策", "Learn primary school admission policies", "小学校の入学制度を知る", "초등학교 입학 정책 알아보기"),
        arrayOf("看初中学校与升学路径", "看初中學校與升學路徑", "Junior high schools and pathways", "中学校と進学ルートを見る", "중학교와 진학 경로 보기"),
        arrayOf("查学校概况与特色", "查學校概況與特色", "School overviews and highlights", "学校の概要と特色を調べる", "학교 개요와 특징 보기"),
        arrayOf("看高中与职校选择", "看高中與職校選擇", "Compare high schools and vocational schools", "高校と職業校の選択肢を見る", "고등학교와 직업학교 선택 보기"),
        arrayOf("按分数规划中考志愿", "按分數規劃中考志願", "Plan Zhongkao choices by score", "点数で中考志望を計画", "점수로 중카오 지원 계획"),
        arrayOf("按分数智能推荐院校", "按分數智慧推薦院校", "Smart school picks by score", "点数で大学をスマート推薦", "점수 기반 대학 추천"),
        arrayOf("985·双一流高校", "985·雙一流高校", "985 · Double First-Class universities", "985・双一流大学", "985 · 쌍일류 대학"),
        arrayOf("985·双一流", "985·雙一流", "985 · Double First-Class", "985・双一流", "985 · 쌍일류"),
        arrayOf("{0} 所顶尖高校", "{0} 所頂尖高校", "{0} top universities", "トップ大学 {0} 校", "최상위 대학 {0}곳"),
        arrayOf("顶尖高校一览", "頂尖高校一覽", "Top universities", "トップ大学一覧", "최상위 대학 목록"),
        arrayOf("AI 规划深造路线", "AI 規劃深造路線", "AI plans your further-study path", "AIが進学ルートを計画", "AI가 진학 경로를 계획"),
        arrayOf("专业代码", "專業代碼", "Major code", "専攻コード", "전공 코드"),
        arrayOf("全部地区", "全部地區", "All regions", "全地域", "전체 지역"),
        arrayOf("共 {0} 个", "共 {0} 個", "{0} in total", "計 {0} 件", "총 {0}개"),
        arrayOf("历年分数线", "歷年分數線", "Past cutoff scores", "過去の合格ライン", "역대 합격선"),
        arrayOf("展开全部 {0} 个", "展開全部 {0} 個", "Show all {0}", "全 {0} 件を表示", "전체 {0}개 펼치기"),
        arrayOf("招生电话", "招生電話", "Admissions phone", "入試電話", "입학 전화"),
        arrayOf("招生邮箱", "招生郵箱", "Admissions email", "入試メール", "입학 이메일"),
        arrayOf("按门类查专业", "按門類查專業", "Majors by category", "分野別に専攻を探す", "계열별 전공 찾기"),
        arrayOf("普通本科", "普通本科", "Regular undergraduate", "一般学部", "일반 학부"),
        arrayOf("更多概况", "更多概況", "More details", "詳しい概要", "더 보기"),
        arrayOf("最高 {0}", "最高 {0}", "Max {0}", "最高 {0}", "최고 {0}"),
        arrayOf("正在加载院校库…", "正在載入院校庫…", "Loading schools…", "大学データを読み込み中…", "학교 목록 불러오는 중…"),
        arrayOf("相关专业", "相關專業", "Related majors", "関連専攻", "관련 전공"),
        arrayOf("详细地址", "詳細地址", "Address", "住所", "상세 주소"),
        arrayOf("邮编", "郵編", "Postal code", "郵便番号", "우편번호"),
        arrayOf("院校类别", "院校類別", "School type", "大学の種類", "학교 유형"),
        arrayOf("综合类", "綜合類", "Comprehensive", "総合系", "종합류"),
        arrayOf("理工类", "理工類", "Science & Engineering", "理工系", "이공류"),
        arrayOf("师范类", "師範類", "Teacher education", "師範系", "사범류"),
        arrayOf("医药类", "醫藥類", "Medicine & Pharmacy", "医薬系", "의약류"),
        arrayOf("农林类", "農林類", "Agriculture & Forestry", "農林系", "농림류"),
        arrayOf("财经类", "財經類", "Finance & Economics", "財経系", "재경류"),
        arrayOf("政法类", "政法類", "Politics & Law", "政法系", "정법류"),
        arrayOf("语言类", "語言類", "Languages", "語学系", "어학류"),
        arrayOf("艺术类", "藝術類", "Arts", "芸術系", "예술류"),
        arrayOf("民族类", "民族類", "Ethnic studies", "民族系", "민족류"),
        arrayOf("体育类", "體育類", "Sports", "体育系", "체육류"),
        arrayOf("军事类", "軍事類", "Military", "軍事系", "군사류"),
        arrayOf("高职（专科）", "高職（專科）", "Vocational college (associate)", "高等職業（専科）", "고등직업(전문대)"),
        arrayOf("985/双一流", "985/雙一流", "985 / Double First-Class", "985/双一流", "985/쌍일류"),
        arrayOf("哲学", "哲學", "Philosophy", "哲学", "철학"),
        arrayOf("文学", "文學", "Literature", "文学", "문학"),
        arrayOf("历史学", "歷史學", "History", "歴史学", "역사학"),
        arrayOf("理学", "理學", "Science", "理学", "이학"),
        arrayOf("工学", "工學", "Engineering", "工学", "공학"),
        arrayOf("农学", "農學", "Agriculture", "農学", "농학"),
        arrayOf("医学", "醫學", "Medicine", "医学", "의학"),
        arrayOf("军事学", "軍事學", "Military science", "軍事学", "군사학"),
        arrayOf("艺术学", "藝術學", "Arts", "芸術学", "예술학"),
        arrayOf("交叉学科", "交叉學科", "Interdisciplinary studies", "学際領域", "학제간 학문")
    )
}
