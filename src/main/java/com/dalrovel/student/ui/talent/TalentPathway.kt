/*
 * Data class pairing a pathway id with string keys, an ImageVector icon and a tint Color; equality
 * compares all six fields.
 */
package com.dalrovel.student.ui.talent

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class TalentPathway(
    val id: String,
    val titleKey: String,
    val subKey: String,
    val icon: ImageVector,
    val tint: Color,
    val askKey: String,
)
