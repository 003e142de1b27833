package com.dalrovel.student.ui.helpvideo

import androidx.annotation.RawRes

/** 帮助视频目录项。 */
data class HelpVideo(
    val id: String,
    @RawRes val raw: Int,
    val title: String,
    val desc: String,
    val seconds: Int,
    val guideKeys: Set<String> = emptySet(),
    val routePrefixes: Set<String> = emptySet(),
)
