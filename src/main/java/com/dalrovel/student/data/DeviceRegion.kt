package com.dalrovel.student.data

/**
 * 设备所在地区（省 + 市）。
 */
data class DeviceRegion(
    /** 省名。 */
    val province: String,
    /** 省简称。 */
    val provinceShort: String,
    /** 市名。 */
    val city: String,
    /** 市简称。 */
    val cityShort: String,
)
