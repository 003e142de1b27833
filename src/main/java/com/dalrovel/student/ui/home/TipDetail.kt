package com.dalrovel.student.ui.home

import androidx.compose.ui.graphics.Color

/**
 * 升学/志愿贴士详情
 */
data class TipDetail(
    val id: String,
    val image: Int,
    val tone: Color,
    val headline: String,
    val why: String,
    val points: List<TipPoint>,
    val steps: List<String>,
    val pitfalls: List<String>,
    val cta: TipCta,
)
