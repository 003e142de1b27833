package com.dalrovel.student.ui.home

import androidx.annotation.DrawableRes

/** 首页推广卡/推荐区单条内容（图片 + 文案 + 点击动作） */
data class HomePromoItem(
    val id: String,
    @DrawableRes val imageRes: Int,
    val badge: String,
    val title: String,
    val subtitle: String,
    val cta: String,
    val action: () -> Unit,
)
