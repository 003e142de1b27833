/*
 * Syncs the unlock flag with an entitlement report, then may reload the bundle from the last
 * task's result.
 */
package com.dalrovel.student.ui.recommend

import androidx.compose.runtime.MutableState
import com.dalrovel.student.data.ApiClient
import com.dalrovel.student.data.RecommendBundle
import org.json.JSONObject

/**
 * 上报并刷新解锁状态；若已解锁但推荐仍被服务端锁定，则获取一次任务结果并更新推荐数据。
 */
internal suspend fun checkRecommendUnlock(
    api: ApiClient,
    lastTaskId: MutableState<String>,
    unlocked: MutableState<Boolean>,
    bundle: MutableState<RecommendBundle>,
) {
    // A blank task id is sent as null, and any thrown failure is captured.
    val entitlement = runCatching { api.reportEntitlement(lastTaskId.value.ifBlank { null }) }
    // On failure the previous unlock value is kept.
    unlocked.value = entitlement.getOrDefault(unlocked.value)
    if (!unlocked.value || !bundle.value.isServerLocked || lastTaskId.value.isBlank()) return
    // A failed fetch leaves the current bundle unchanged.
    runCatching<JSONObject> { api.recommendTaskResult(lastTaskId.value) }
        .getOrNull()
        ?.let { bundle.value = RecommendBundle.parse(it) }
}
