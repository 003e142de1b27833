/*
 * Waits briefly, fetches school or major suggestions for the typed text, then publishes them into
 * Compose state unless this coroutine was cancelled meanwhile.
 */
package com.dalrovel.student.ui.graduate

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.str
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

/** 联想输入：延迟 300ms 后查学校或专业建议，失败时为空列表 */
internal suspend fun CoroutineScope.suggestField(
    key: String,
    text: String,
    school: Boolean,
    api: ApiClient,
    kind: String,
    suggestKey: MutableState<String>,
    suggestions: MutableState<List<JSONObject>>,
) {
    // The delay is cancellable, so cancelling this job on a newer keystroke means no request is
    // sent.
    delay(300)
    val list = runCatching {
        if (school) {
            api.graduateSchools(text, kind)
        } else {
            api.graduateMajors(text, kind)
        }
    }.getOrDefault(emptyList())
    // Skips the state writes after cancellation, so a stale response cannot replace newer
    // suggestions.
    if (!isActive) {
        return
    }
    suggestKey.value = key
    // 唯一结果与输入完全相同时不再显示建议
    suggestions.value = if (list.size == 1 && str(list[0], "name") == text) emptyList() else list
}
