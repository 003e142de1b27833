package com.dalrovel.student.ui.discipline

/** 学科体系描述数据 */
internal data class DSystem(
    val key: String,
    val name: String,
    val levelNames: List<String>,
    val ready: Boolean,
    val l1: Int,
    val l3: Int,
    val year: String,
)
