/*
 * Three volunteer-filling units, each carrying its Chinese display label.
 */
package com.dalrovel.student.ui.recommend

enum class GaokaoVolunteerUnit(val label: String) {
  MAJOR_GROUP("院校专业组"),
  MAJOR_SCHOOL("专业+院校"),
  SCHOOL("院校志愿"),
}
