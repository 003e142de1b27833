/*
 * Bundles what the home screen is built from: a HomePrimaryAction, action plans, id lists, tips
 * and label strings.
 */
package com.dalrovel.student.ui.home

/**
 * Only modules, gridActions and style have defaults; the style default calls
 * HomeLayoutEngine.styleFor with "unknown".
 */
data class HomeLayoutPlan(
    val primary: HomePrimaryAction,
    val quickActions: List<HomeQuickActionPlan>,
    val journeyIds: List<String>,
    val promoTopIds: List<String>,
    val promoMidIds: List<String>,
    val tips: List<HomeTipPlan>,
    val heroHighlightLabels: Set<String>,
    val reportStatValue: String,
    val interestCtaLabel: String,
    val cheerStageHint: String?,
    val modules: List<HomeModule> = emptyList(),
    val gridActions: List<HomeQuickActionPlan> = emptyList(),
    val style: HomeStageStyle = HomeLayoutEngine.styleFor("unknown"),
)
