package com.dalrovel.student.data

/** 我的报告列表的一项（本地保存）。 */
data class SavedReport(
    val taskId: String,
    val title: String,
    val summary: String,
    val status: String,
    val createdAt: Long  // epoch millis
)
