package com.dalrovel.student.ui.home

/**
 * 每个阶段首页的布局配置。
 */
data class StageLayout(
    val tab2: String,
    val modules: List<String>,
    val grid: List<String>,
    val journey: List<String>,
    val hero: List<String>,
)
