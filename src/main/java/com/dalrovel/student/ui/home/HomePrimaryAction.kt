/*
 * Holds the main home action's texts and HomeNavTarget; reportTaskId defaults to null and
 * subtitleArgs to empty.
 */
package com.dalrovel.student.ui.home

data class HomePrimaryAction(
    val title: String,
    val subtitle: String,
    val cta: String,
    val target: HomeNavTarget,
    val reportTaskId: String? = null,
    val subtitleArgs: List<String> = emptyList(),
)
