/*
 * Shows a muted note that only part of the schools are listed, with a total count filled into the
 * translated pattern.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.dalrovel.student.data.optIntCompat
import com.dalrovel.student.ui.theme.ZybColors

import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun LazyItemScope.NodeDetailSchoolCount(node: JSONObject, schools: JSONArray, tz: (String, Array<out Any?>) -> String) {
    // A school_count above zero wins. Otherwise the array length is used, so school_count 0 with 5
    // entries shows 5.
    val n = node.optIntCompat("school_count").takeIf { it > 0 } ?: schools.length()
    Text(
        nodeDetailFormat(tz, "以下为部分院校，共 {0} 所", n),
        color = ZybColors.textMuted,
        fontSize = 12.sp,
    )
}
