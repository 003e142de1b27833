package com.dalrovel.student.data

/** 进度日志条目：时间 + 文本 */
data class ReportLog(val time: String, val text: String)
