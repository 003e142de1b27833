package com.dalrovel.student.ui.guide

/** Pairs a guide key with its steps. */
data class GuideRequest(val key: String, val steps: List<CloudGuideStep>)
