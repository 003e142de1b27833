/*
 * Holds a fixed table of localized quick-topic strings for the ask-AI feature. Each row is one
 * topic with five entries in a set column order: Simplified Chinese, Traditional Chinese, English,
 * Japanese, Korean. A caller picks the language by column index and the topic by row index. Row 0
 * is a template whose {0} marker takes a topic. The rows after it are short topic labels, followed
 * by full sample questions.
 */
package com.dalrovel.student.prefs

/**
 * 问AI 快捷话题。
 *
 * 每行依次为简体、繁体、英文、日文、韩文；首行是模板，{0} 为占位参数。
 */
object AiQuickTopicsZhRows {
  /**
   * Every row must keep exactly five entries in the same order, because a shorter row would make
   * an index lookup for a later language throw. The list is read-only but each Array is mutable,
   * so writes to a row change it for every reader. For example, rows[0][2] with {0} replaced by
   * rows[9][2] gives "Please cover the key points of Reading boost".
   */
  val rows: List<Array<String>> = listOf(
    arrayOf(
      "请介绍一下「{0}」相关要点", "請介紹一下「{0}」相關要點",
      "Please cover the key points of {0}", "「{0}」の要点を教えて", "「{0}」관련 핵심을 알려주세요",
    ),
    arrayOf("择园", "擇園", "Kindergarten pick", "園選び", "유치원 선택"),
    arrayOf("园所对比", "園所對比", "Compare kindergartens", "園の比較", "원 비교"),
    arrayOf("招生简章", "招生簡章", "Admissions brochure", "募集要項", "모집 요강"),
    arrayOf("幼小衔接", "幼小銜接", "K to primary bridge", "幼小接続", "유·초 연계"),
    arrayOf("入园准备", "入園準備", "Enrollment prep", "入園準備", "입원 준비"),
    arrayOf("小班额", "小班額", "Small class size", "少人数クラス", "소수 정원"),
    arrayOf("择校", "擇校", "School choice", "学校選び", "학교 선택"),
    arrayOf("学习习惯", "學習習慣", "Study habits", "学習習慣", "학습 습관"),
    arrayOf("阅读提升", "閱讀提升", "Reading boost", "読書力アップ", "읽기 향상"),
    arrayOf("作业辅导", "作業輔導", "Homework help", "宿題サポート", "숙제 지도"),
    arrayOf("兴趣班", "興趣班", "Enrichment class", "習い事", "관심 수업"),
    arrayOf("指标到校", "指標到校", "Quota-to-school", "指標到校", "지표할당"),
    arrayOf("初一适应", "初一適應", "Grade-7 transition", "中1の適応", "중1 적응"),
    arrayOf("中考政策", "中考政策", "Zhongkao policy", "中考の政策", "중카오 정책"),
    arrayOf("体育中考", "體育中考", "PE Zhongkao", "体育中考", "체육 중카오"),
    arrayOf("初三冲刺", "初三衝刺", "Grade-9 sprint", "中3スパート", "중3 스퍼트"),
    arrayOf("高考政策", "高考政策", "Gaokao policy", "高考の政策", "가오카오 정책"),
    arrayOf("选科组合", "選科組合", "Subject combo", "科目組合せ", "선택과목 조합"),
    arrayOf("赋分规则", "賦分規則", "Score conversion", "得点換算ルール", "점수 환산 규칙"),
    arrayOf("位次估算", "位次估算", "Rank estimate", "順位の目安", "석차 추정"),
    arrayOf("目标院校", "目標院校", "Target schools", "志望大学", "목표 대학"),
    arrayOf("幼儿园提前多久报名？", "幼稚園提前多久報名？", "How early to apply for kindergarten?", "幼稚園はどれくらい前に申し込む？", "유치원은 얼마나 미리 신청하나요?"),
    arrayOf("幼小衔接要准备什么？", "幼小銜接要準備什麼？", "What to prep for K to primary?", "幼小接続で準備することは？", "유·초 연계에 무엇을 준비할까요?"),
    arrayOf("小学入学需要学区房吗？", "小學入學需要學區房嗎？", "Need a school-district home for primary?", "小学校入学に学区の住居は必要？", "초등 입학에 학군 주택이 필요한가요?"),
    arrayOf("孩子写作业磨蹭怎么办？", "孩子寫作業磨蹭怎麼辦？", "How to help a child who dawdles on homework?", "宿題を先延ばしする子への対処は？", "숙제를 미루는 아이는 어떻게 도울까요?"),
    arrayOf("体育中考怎么练？", "體育中考怎麼練？", "How to train for PE Zhongkao?", "体育中考の練習法は？", "체육 중카오는 어떻게 연습하나요?"),
    arrayOf("物化生还是物化地？", "物化生還是物化地？", "Physics-Chem-Bio or Physics-Chem-Geo?", "物化生と物化地、どちら？", "물화생 vs 물화지, 뭐가 나을까요?"),
    arrayOf("新高考位次怎么换算分？", "新高考位次怎麼換算分？", "How does new Gaokao rank map to score?", "新高考の順位から点数への換算は？", "신 가오카오 석차는 점수로 어떻게 환산되나요?"),
  )
}
