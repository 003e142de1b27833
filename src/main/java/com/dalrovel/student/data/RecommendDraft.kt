/*
 * Holds one snapshot of the recommendation form: the text fields, the chosen lists, the step
 * reached and a timestamp. From these it works out whether the draft is worth restoring and builds
 * a short summary label.
 */
package com.dalrovel.student.data

/**
 * 推荐表单的草稿快照。
 * 由 RecommendDraftStore 落在 SharedPreferences。
 */
data class RecommendDraft(
    val province: String = "",
    val score: String = "",
    val subjectTrack: String = "",
    val electives: List<String> = emptyList(),
    val regions: List<String> = emptyList(),
    val interests: List<String> = emptyList(),
    val step: Int = 1,
    val updatedAt: Long = System.currentTimeMillis()
) {
    /** 是否真的填了点什么——只有"内容非空"的草稿才值得恢复 */
    val isMeaningful: Boolean
        get() = province.isNotBlank() ||
            score.toIntOrNull()?.let { it > 0 } == true ||
            subjectTrack.isNotBlank() ||
            electives.isNotEmpty()

    val summaryLine: String
        get() {
            val parts = mutableListOf<String>()
            if (province.isNotBlank()) parts += province
            val scoreValue = score.toIntOrNull()
            // A positive parsed score is shown normalized, so "0612" gives "612分". A non-blank
            // score that is zero, negative or not a number is shown as typed, such as "abc分".
            if (scoreValue != null && scoreValue > 0) {
                parts += "${scoreValue}分"
            } else if (score.isNotBlank()) {
                parts += "${score}分"
            }
            return parts.joinToString(" · ")
        }
}
