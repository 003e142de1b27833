/*
 * Holds one particle's angle, speed, size, color and shape.
 */
package com.dalrovel.student.ui.home

import androidx.compose.ui.graphics.Color

internal data class Particle(
    val angle: Float,
    val speed: Float,
    val size: Float,
    val color: Color,
    val square: Boolean,
)
