/*
 * Draws one province entry, shown bold when its name matches the shared selection.
 */
package com.dalrovel.student.ui.university

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ProvinceCountLabel(
    provinceName: String,
    count: Int,
    provinceSel: MutableState<String>,
) {
    val selected = provinceSel.value == provinceName
    // Two spaces separate the name from the count, and %,d groups digits by the default locale, so
    // 12345 shows as 12,345 under English.
    Text(
        text = "$provinceName  " + "%,d".format(count),
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}
