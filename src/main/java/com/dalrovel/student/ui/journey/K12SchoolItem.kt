/*
 * Describes one school at a K12Stage, with its location, profile, introduction and admission text,
 * as an immutable value.
 */
package com.dalrovel.student.ui.journey

data class K12SchoolItem(
    val stage: K12Stage,
    val name: String,
    val province: String,
    val city: String,
    val district: String,
    val nature: String,
    val level: String,
    val features: String,
    val introduction: String,
    val admissionGuide: String,
    val website: String = "",
    val tag: String = "",
    val schoolId: String = "",
    val overallScore: Int = 0,
    val abilitySummary: String = "",
    val analysisReport: String = "",
    val town: String = ""
)
