package com.dalrovel.student.data

/** 下载到的简历文件。 */
class ResumeFile(val bytes: ByteArray, val filename: String, val mime: String)
