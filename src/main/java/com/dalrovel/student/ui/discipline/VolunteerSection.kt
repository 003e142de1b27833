package com.dalrovel.student.ui.discipline

/** 志愿信息分组数据 */
internal data class VolunteerSection(val title: String, val subtitle: String, val actions: List<VolunteerEntry>)
