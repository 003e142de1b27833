/*
 * Each constant stores its scheme's text in label.
 */
package com.dalrovel.student.ui.recommend

/** 选科模式：3+1+2 / 3+3 / 传统文理。 */
enum class GaokaoExamMode(val label: String) {
    THREE_ONE_TWO("3+1+2"),
    THREE_THREE("3+3"),
    TRADITIONAL("传统文理")
}
