package com.dalrovel.student.ui.home

/** 阶段频道入口。 */
data class StageChannel(
    val key: String,
    val zh: String,
    val icon: String,
    val target: HomeNavTarget,
    val login: Boolean,     // 是否需要登录
)
