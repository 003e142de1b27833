/*
 * Elements a guide step can mark as its hole; None is the default.
 */
package com.dalrovel.student.ui.guide

enum class CloudGuideHole {
    None,
    RecommendCard,
    TabUniversity,
    TabAi,
    TabProfile
}
