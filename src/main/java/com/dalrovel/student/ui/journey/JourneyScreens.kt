/*
 * Both private functions are composable because the Material 3 default builders they wrap must run
 * inside composition, so they can only be called from composable code in this file.
 */
package com.dalrovel.student.ui.journey

import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dalrovel.student.ui.theme.ZybColors

// Colour presets for journey chips and primary buttons.

@Composable
private fun JourneyChipColors(): SelectableChipColors = FilterChipDefaults.filterChipColors(
    containerColor = Color.White.copy(alpha = 0.88f),
    labelColor = ZybColors.TextPrimary,
    selectedContainerColor = ZybColors.Primary.copy(alpha = 0.14f),
    selectedLabelColor = ZybColors.Primary,
)

/**
 * Disabled buttons keep the primary hue at 35% opacity with 80% white text, so an inactive button
 * looks like the same button faded rather than Material's stock disabled colours.
 */
@Composable
private fun JourneyPrimaryButtonColors(): ButtonColors = ButtonDefaults.buttonColors(
    containerColor = ZybColors.Primary,
    contentColor = Color.White,
    disabledContainerColor = ZybColors.Primary.copy(alpha = 0.35f),
    disabledContentColor = Color.White.copy(alpha = 0.8f),
)
