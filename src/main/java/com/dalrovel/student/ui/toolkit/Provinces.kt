package com.dalrovel.student.ui.toolkit

/**
 * The 31 provincial regions of the mainland, in the usual north-to-south order, offered as chips
 * by the toolkit and recommend forms. Names are short (no 省/市/自治区), so a stored full name
 * such as "浙江省" matches with startsWith.
 */
val PROVINCES: List<String> = listOf(
    "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
    "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东",
    "河南", "湖北", "湖南", "广东", "广西", "海南",
    "重庆", "四川", "贵州", "云南", "西藏",
    "陕西", "甘肃", "青海", "宁夏", "新疆",
)
