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

/** National division codes of the regions above, sent as provinceId (same-score lookups). */
val PROVINCE_IDS: Map<String, Int> = mapOf(
    "北京" to 11, "天津" to 12, "河北" to 13, "山西" to 14, "内蒙古" to 15, "辽宁" to 21, "吉林" to 22, "黑龙江" to 23,
    "上海" to 31, "江苏" to 32, "浙江" to 33, "安徽" to 34, "福建" to 35, "江西" to 36, "山东" to 37,
    "河南" to 41, "湖北" to 42, "湖南" to 43, "广东" to 44, "广西" to 45, "海南" to 46,
    "重庆" to 50, "四川" to 51, "贵州" to 52, "云南" to 53, "西藏" to 54,
    "陕西" to 61, "甘肃" to 62, "青海" to 63, "宁夏" to 64, "新疆" to 65,
)
