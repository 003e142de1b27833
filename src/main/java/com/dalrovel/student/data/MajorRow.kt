/*
 * Holds one major's descriptive details as plain strings, with sortId as the only Long field.
 */
package com.dalrovel.student.data

data class MajorRow(
    val id: String,
    val name: String,
    /** 专业代码。 */
    val code: String,
    val category: String,
    /** 学历层次。 */
    val degree: String,
    val duration: String,
    val cover: String,
    val courses: String,
    val careers: String,
    val sortId: Long
)
