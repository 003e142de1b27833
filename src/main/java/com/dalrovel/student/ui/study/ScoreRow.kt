package com.dalrovel.student.ui.study

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 手动填写的分科成绩行。 */
internal class ScoreRow(subject: String, full: String) {
    var subject by mutableStateOf(subject)
    /**
     * Each field is Compose state, so edits recompose readers; score and target start empty.
     */
    var score by mutableStateOf("")
    var full by mutableStateOf(full)
    var target by mutableStateOf("")

    /** A new row with the same subject and full mark; the screen swaps it into the list. */
    fun copy(score: String = this.score, target: String = this.target) =
        ScoreRow(subject, full).also { it.score = score; it.target = target }
}
