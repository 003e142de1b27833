/*
 * Describes one titled content block by key, flagged whether it can revert.
 */
package com.dalrovel.student.ui.graduate

data class GradSection(val key: String, val title: String, val content: String, val canRevert: Boolean)
