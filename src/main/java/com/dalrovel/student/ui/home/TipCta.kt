package com.dalrovel.student.ui.home

/**
 * 贴士可跳转动作
 */
enum class TipCta { Recommend, Interest, Ai, University, Zhongkao, Graduate }
