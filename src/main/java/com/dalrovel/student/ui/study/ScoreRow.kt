package com.dalrovel.student.ui.study

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 手动填写的分科成绩行。 */
private class ScoreRow(subject: String, full: String) {
    var subject by mutableStateOf(subject)
    /**
     * Each field is Compose state, so edits recompose readers; score and target start empty.
     */
    var score by mutableStateOf("")
    var full by mutableStateOf(full)
    var target by mutableStateOf("")
}
