package com.dalrovel.student.ui.recommend

data class GaokaoProvinceRule(
  val province: String,
  val mode: GaokaoExamMode,
  val maxScore: Int,
  val scoreTitle: String,
  val scoreHint: String,
  val trackOptions: List<String>,
  val trackTitle: String,
  val electiveOptions: List<String>,
  val electiveLimit: Int,
  val electiveTitle: String,
  val volunteerUnit: GaokaoVolunteerUnit,
  val volunteerSlotsHint: String,
  val summary: String,
  val alerts: List<String>,
  /** 成绩构成提示 */
  val scoreComposition: String,
  /** 是否分批/分段次 */
  val splitByTrack: Boolean,
) {
  /**
   * True as soon as any track option is listed.
   */
  val needsTrack: Boolean get() = trackOptions.isNotEmpty()
  /**
   * Zero or a negative limit means no electives are asked for.
   */
  val needsElectives: Boolean get() = electiveLimit > 0
  /**
   * For example, SCHOOL gives "院校志愿 · " followed by the slots hint.
   */
  val volunteerLine: String get() = "${volunteerUnit.label} · $volunteerSlotsHint"
}
