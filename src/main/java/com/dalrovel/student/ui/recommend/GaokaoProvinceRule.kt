/*
 * Holds one province's exam rules as an immutable data class: score ceiling, labels, subject and
 * elective choices, and volunteer format, with flags derived from these fields on every access.
 */
package com.dalrovel.student.ui.recommend

data class GaokaoProvinceRule(
  val province: String,
  val mode: GaokaoExamMode,
  val maxScore: Int,
  val scoreLabel: String,
  val scoreSubtitle: String,
  val firstSubjectChoices: List<String>,
  val firstSubjectCtaLabel: String,
  val electiveChoices: List<String>,
  val electiveCount: Int,
  val electiveCtaLabel: String,
  val volunteerUnit: GaokaoVolunteerUnit,
  val volunteerSlots: String,
  val volunteerSummary: String,
  val volunteerAlerts: List<String>,
  /** 成绩构成提示 */
  val scoreCalcHint: String,
  /** 是否分批/分段次 */
  val requiresFirstSubject: Boolean,
) {
  val needsTrack: Boolean get() = firstSubjectChoices.isNotEmpty()
  val needsElectives: Boolean get() = electiveCount > 0
  /**
   * Joins the unit label and volunteerSlots with a middle dot, so MAJOR_GROUP gives "院校专业组 · "
   * followed by the slots text.
   */
  val volunteerLine: String get() = "${volunteerUnit.label} · $volunteerSlots"
}
