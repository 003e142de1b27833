/*
 * Holds one stage's home look: a code, two accents, labels, a playful flag and a help video id.
 */
package com.dalrovel.student.ui.home

data class HomeStageStyle(
    val code: String,
    val accent: Long,
    val accent2: Long,
    val eyebrow: String,
    val playful: Boolean,
    val helpVideoId: String,
    val tipsTitle: String
)
