/*
 * Holds a home tip's id, title and body, with body arguments that default to an empty list.
 */
package com.dalrovel.student.ui.home

data class HomeTipPlan(
    val id: String,
    val title: String,
    val body: String,
    val bodyArgs: List<String> = emptyList()
)
