/*
 * Pairs a field and mode; the default nanoTime nonce keeps otherwise equal sessions distinct.
 */
package com.dalrovel.student.ui.graduate

data class GradAISession(val field: String, val mode: String, val nonce: Long = System.nanoTime())
