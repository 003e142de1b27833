package com.dalrovel.student.data

/** 高校列表 / 详情行。 */
data class UniRow(
    val id: String,
    val name: String,
    val province: String,
    val city: String,
    val type: String,
    val nature: String,
    val level: String,
    val cover: String,
    val logo: String,
    val website: String,
    val phone: String,
    val address: String,
    val sortId: Long
)
