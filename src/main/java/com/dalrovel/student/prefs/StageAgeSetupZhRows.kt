/*
 * Holds the display text for the stage-and-age setup screen as a fixed table, with one row per
 * piece of text and one column per language. The table is built once, when the object is first
 * accessed, and is shared by every reader after that. Nothing here picks a row or a language, so
 * callers must choose the row and the column index themselves. Title and label rows come first,
 * followed by short stage tip headlines, each paired with a longer explanation row. Being
 * internal, the object is visible only inside its own module.
 */
package com.dalrovel.student.prefs

/**
 * 学段与年龄设置页的多语言文案。
 * 5 列顺序：zh-Hans, zh-Hant, en, ja, ko。
 */
internal object StageAgeSetupZhRows {
    /**
     * Every array holds exactly five strings, so one column index selects the same language in
     * every row, and adding a language means extending every array. Rows carry no key, so a row
     * can be found only by its position or its text, and inserting or reordering rows shifts every
     * later position. Strings containing {0} or {1} are templates: "{0} · age {1}" filled with
     * "University" and 20 reads "University · age 20", while the Chinese, Japanese and Korean
     * forms put the age unit after {1}.
     */
    val rows: List<Array<String>> = listOf(
        // Titles / labels
        arrayOf("选择学段与年龄", "選擇學段與年齡", "Choose stage & age", "段階と年齢を選択", "학령과 나이 선택"),
        arrayOf(
            "我们会按学段展示首页、升学路径与 AI 建议，之后可在「我的」里修改。",
            "我們會按學段展示首頁、升學路徑與 AI 建議，之後可在「我的」裡修改。",
            "Home, pathways and AI tips follow your stage. Change anytime in Profile.",
            "ホーム・進学経路・AI 提案はこの段階に合わせます。「マイ」でいつでも変更できます。",
            "홈·진학 경로·AI 제안이 학령에 맞춰 표시됩니다. 「나」에서 언제든 수정할 수 있어요."
        ),
        arrayOf("当前学段", "目前學段", "Current stage", "現在の段階", "현재 학령"),
        arrayOf("幼儿园", "幼稚園", "Kindergarten", "幼稚園", "유치원"),
        arrayOf("大学", "大學", "University", "大学", "대학"),
        arrayOf("年龄 {0} 岁", "年齡 {0} 歲", "Age {0}", "年齢 {0} 歳", "나이 {0}세"),
        arrayOf("左右拖动数字调整年龄", "左右拖動數字調整年齡", "Drag the number left or right to adjust", "数字を左右にドラッグして調整", "숫자를 좌우로 끌어 나이 조정"),
        arrayOf("全学段升学路径", "全學段升學路徑", "Pathways for every stage", "全段階の進学ルート", "전 학령 진학 경로"),
        arrayOf("岁", "歲", "yrs", "歳", "세"),
        arrayOf("确认并进入", "確認並進入", "Confirm & continue", "確認して進む", "확인 후 계속"),
        arrayOf("暂时用当前选择", "暫時用目前選擇", "Use this for now", "この選択で進む", "일단 이 선택으로"),
        arrayOf(
            "年龄仅用于推荐适龄内容，不会公开显示。",
            "年齡僅用於推薦適齡內容，不會公開顯示。",
            "Age is only used for age-fit tips and is never shown publicly.",
            "年齢は適齢コンテンツの提案にのみ使い、公開しません。",
            "나이는 연령에 맞는 콘텐츠 추천에만 쓰이며 공개되지 않습니다."
        ),
        arrayOf("学段与年龄", "學段與年齡", "Stage & age", "段階と年齢", "학령과 나이"),
        arrayOf(
            "修改学段后，首页与 AI 建议会同步更新",
            "修改學段後，首頁與 AI 建議會同步更新",
            "Home and AI tips update when you change stage",
            "段階を変えるとホームと AI 提案が更新されます",
            "학령을 바꾸면 홈과 AI 제안이 함께 바뀌어요"
        ),
        arrayOf("{0} · {1} 岁", "{0} · {1} 歲", "{0} · age {1}", "{0} · {1} 歳", "{0} · {1}세"),
        // Stage tips
        arrayOf("择园看师资与安全", "擇園看師資與安全", "Teachers & safety first", "教員と安全を見る", "교사진·안전을 먼저"),
        arrayOf(
            "对照户外活动、师生比与招生简章，再决定报名节奏。",
            "對照戶外活動、師生比與招生簡章，再決定報名節奏。",
            "Compare outdoor time, ratios and admissions before applying.",
            "外遊び・教員比率・募集要項を見てから申し込みましょう。",
            "야외활동·교사 비율·모집 요강을 비교한 뒤 신청하세요."
        ),
        arrayOf("提前了解幼小衔接", "提前了解幼小銜接", "Prepare for K to primary", "幼小接続を知る", "유소 연계 미리 알기"),
        arrayOf(
            "习惯与规则比超前学更重要，可用小愿问衔接清单。",
            "習慣與規則比超前學更重要，可用小願問銜接清單。",
            "Habits beat early academics; ask Xiaoyuan for a checklist.",
            "先取り学習より習慣が大切。小願にリストを聞けます。",
            "선행학습보다 습관이 중요해요. 샤오위안에게 체크리스트를 물어보세요."
        ),
        arrayOf(
            "海口择园、园所对比都可以直接问 DexuebaoAI 1.8。",
            "海口擇園、園所對比都可以直接問 DexuebaoAI 1.8。",
            "Ask DexuebaoAI 1.8 about Haikou kindergartens.",
            "海口の園選びはDexuebaoAI 1.8に聞けます。",
            "하이커우 원 선택은 DexuebaoAI 1.8에 물어보세요."
        ),
        arrayOf("先定考研或保研", "先定考研或保研", "Pick exam or recommendation path", "大学院受験か推薦かを決める", "대학원 시험 vs 추천 먼저 정하기"),
        arrayOf(
            "目标院校层次与专业方向定了，再排时间线更稳。",
            "目標院校層次與專業方向定了，再排時間線更穩。",
            "Set school tier and major before the timeline.",
            "大学の層と専攻を決めてから予定を組む",
            "학교 수준·전공을 정한 뒤 일정을 짜세요."
        ),
        arrayOf("专业方向对照就业", "專業方向對照就業", "Match majors to careers", "専攻と就職を対照", "전공과 취업 맞추기"),
        arrayOf(
            "结合本科背景与兴趣，避免只盯热门名校。",
            "結合本科背景與興趣，避免只盯熱門名校。",
            "Use your undergrad background; do not chase only hot schools.",
            "学部の背景と興味を活かし、人気校だけにしない",
            "학부 배경·흥미를 보고, 인기교만 보지 마세요."
        ),
        arrayOf(
            "院校对比、备考规划都可以直接问小愿。",
            "院校對比、備考規劃都可以直接問小願。",
            "Ask Xiaoyuan about schools and prep plans.",
            "大学比較や受験計画は小願に聞けます。",
            "대학 비교·시험 계획은 샤오위안에게 물어보세요."
        ),
        arrayOf(
            "按目标阶段生成升学路径与院校建议",
            "按目標階段生成升學路徑與院校建議",
            "Paths and school tips for your goal stage",
            "目標段階に合わせた進学経路と大学提案",
            "목표 단계에 맞는 진학 경로·학교 제안"
        ),
        arrayOf("幼儿园择园", "幼稚園擇園", "Pick kindergarten", "幼稚園選び", "유치원 선택")
    )
}
