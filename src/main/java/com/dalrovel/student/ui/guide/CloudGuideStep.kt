/*
 * One guide step; action, hole and anchorId are optional with defaults.
 */
package com.dalrovel.student.ui.guide

data class CloudGuideStep(
    val title: String,
    val desc: String,
    val action: String = "",
    val hole: CloudGuideHole = CloudGuideHole.None,
    val anchorId: String? = null
)
