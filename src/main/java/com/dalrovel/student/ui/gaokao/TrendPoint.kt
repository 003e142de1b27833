/*
 * Pairs a year with a numeric value, one point of a trend.
 */
package com.dalrovel.student.ui.gaokao

data class TrendPoint(val year: Int, val value: Double)
