/*
 * Bundles an id, title and HomeNavTarget into a read-only value compared by all three fields.
 */
package com.dalrovel.student.ui.home

data class HomeQuickActionPlan(
    val id: String,
    val title: String,
    val target: HomeNavTarget
)
