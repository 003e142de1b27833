/*
 * Pairs a sample identifier with its text content as one option.
 */
package com.dalrovel.student.ui.graduate

data class GradAIOption(val sampleId: String, val content: String)
