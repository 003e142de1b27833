/*
 * Renders the editable real-name form: a name field and an ID-number field bound directly to
 * caller-owned MutableState holders, plus a validity line. Because the caller owns all three
 * states, values written here and OCR results written elsewhere both show up on the next
 * recomposition.
 */
package com.dalrovel.student.ui.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrovel.student.ui.theme.ZybColors

@Composable
internal fun RealNameFormContent(
    context: Context,
    realName: MutableState<String>,
    idNo: MutableState<String>,
    valid: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        // Each change stores at most the first 30 characters, so longer pasted text is cut rather
        // than rejected.
        OutlinedTextField(
            realName.value,
            { realName.value = it.take(30) },
            label = { RealNameFieldLabel(context, "姓名") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // ID number keeps only digits and the check letter X, at most 18 characters.
        OutlinedTextField(
            idNo.value,
            { idNo.value = it.filter { c -> c.isDigit() || c == 'X' || c == 'x' }.take(18) },
            label = { RealNameFieldLabel(context, "身份证号") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Empty or whitespace-only text hides the line; for example, a back-side scan that
        // recognized neither date leaves it blank.
        if (valid.value.isNotBlank()) {
            Text(localize(context, "有效期") + "  " + valid.value, color = ZybColors.textSecondary, fontSize = 12.sp)
        }
    }
}
