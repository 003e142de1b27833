/*
 * Draws one choice row in a lazy list. It reads the string at index i, shows it across the full
 * width, and passes it to onChoose when tapped.
 */
package com.dalrovel.student.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

internal class ChoiceDialogItemContent(private val items: List<String>, private val onChoose: Function1<String, Unit>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws.
        val value = items[i]
        // The handler is keyed on onChoose and value, so it is rebuilt only when one of them
        // changes. Recompositions of the same row keep one handler instance.
        val onClick = remember(onChoose, value) { ChoiceDialogOnClick(onChoose, value) }
        Text(value, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 12.dp), color = ZybColors.deepBlue, fontSize = 15.sp)
    }
}
