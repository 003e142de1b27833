/*
 * Pairs a year with a numeric value as one trend point.
 */
package com.dalrovel.student.ui.graduate

data class TrendPoint(val year: Int, val value: Double)
