/*
 * Stores the fixed five-language display text for a screen of past Gaokao data, covering cutoff
 * scores, major score lines and enrollment plans, along with search prompts, a third-party data
 * disclaimer, table headers and subject-track names. The rows have the same shape as the check-in
 * text but contain no placeholders, so every string is shown exactly as written.
 */
package com.dalrovel.student.prefs

	// Each row: simplified Chinese, traditional Chinese, English, Japanese, Korean.
	object GaokaoHistoryZhRows {
	/**
	 * Two rows describe aggregation rules in words only: the lowest score across groups, and
	 * enrollment summed across subject types and batches. The list computes neither, so if those
	 * rules change, all five columns of each row must be edited together. Rows carry no keys, so
	 * inserting a row shifts every later index.
	 */
	val rows: List<Array<String>> =
	listOf(
	arrayOf("高考历史数据", "高考歷史數據", "Gaokao history", "大学入試の過去データ", "가오카오 역사 데이터"),
	arrayOf(
	"历年投档线、专业分数线与招生计划",
	"歷年投檔線、專業分數線與招生計畫",
	"Past cutoff scores, major scores and enrollment plans",
	"過去の投檔線・専攻最低点・募集計画",
	"역대 투档선·전공 점수선·모집 계획",
	),
	arrayOf("投档线", "投檔線", "Cutoff score", "投檔線", "투档선"),
	arrayOf("专业分数线", "專業分數線", "Major score line", "専攻最低点", "전공 점수선"),
	arrayOf("请选择省份", "請選擇省份", "Select province", "省を選択", "성 선택"),
	arrayOf("请输入省份或院校后查询", "請輸入省份或院校後查詢", "Enter a province or school to search", "省または大学を入力して検索", "성 또는 대학을 입력한 뒤 조회"),
	arrayOf("请输入省份或院校", "請輸入省份或院校", "Enter province or school", "省または大学を入力", "성 또는 대학을 입력"),
	arrayOf(
	"数据为第三方整理，仅供参考，以各省考试院正式公布为准。",
	"資料為第三方整理，僅供參考，以各省考試院正式公布為準。",
	"Third-party data for reference only; rely on provincial exam authority releases.",
	"第三者整理データ（参考）。各省の公式発表を優先してください。",
	"제3자 정리 자료(참고). 각 성 시험원 공식 발표를 우선하세요.",
	),
	arrayOf("专业组", "專業組", "Major group", "専攻グループ", "전공 그룹"),
	arrayOf("最低分", "最低分", "Min score", "最低点", "최저점"),
	arrayOf("最低位次", "最低位次", "Min rank", "最低順位", "최저 순위"),
	arrayOf("同年多个专业组时取最低分", "同年多個專業組時取最低分", "Uses the lowest score when multiple groups exist in the same year", "同年に複数グループがある場合は最低点を採用", "같은 해 여러 그룹이면 최저점 사용"),
	arrayOf("同年各科类、批次的招生人数合计", "同年各科類、批次的招生人數合計", "Sum of enrollment across subject types and batches in the same year", "同年の科類・募集区分の合計人数", "같은 해 계열·차수 모집 인원 합계"),
	arrayOf("科类", "科類", "Subject type", "科類", "계열"),
	arrayOf("批次", "批次", "Batch", "募集区分", "모집 차수"),
	arrayOf("省份", "省份", "Province", "省", "성"),
	arrayOf("物理类", "物理類", "Physics track", "物理類", "물리류"),
	arrayOf("历史类", "歷史類", "History track", "歴史類", "역사류"),
	arrayOf("理科", "理科", "Science", "理科", "이과"),
	arrayOf("文科", "文科", "Arts", "文科", "문과"),
	arrayOf("综合", "綜合", "Comprehensive", "総合", "종합"),
	)
}
