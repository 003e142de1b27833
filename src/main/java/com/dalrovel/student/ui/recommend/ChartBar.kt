/*
 * One labeled chart bar holding a numeric value and its color.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.ui.graphics.Color

private data class ChartBar(val label: String, val value: Double, val color: Color)
