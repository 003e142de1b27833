package com.dalrovel.student.data

import android.content.Context
import com.dalrovel.student.prefs.L10n
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import org.json.JSONObject

class ApiClient(private val context: Context) {

    suspend fun waitRecommend(
        taskId: String,
        timeoutMs: Long,
        onProgress: (ReportProgress) -> Unit,
    ): JSONObject {
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastError: Exception? = null
        // The deadline is checked only before each poll, so a slow request plus the 1500 ms delay
        // can run past timeoutMs.
        while (System.currentTimeMillis() < deadline) {
            // Only polling and parsing failures are retried; they are kept for the timeout error.
            val p = try {
                ReportProgress.parse(recommendProgress(taskId))
            } catch (e: UnauthorizedException) {
                throw e
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
                null
            }
            if (p != null) {
                onProgress(p)
                if (p.isFailed()) {
                    throw ApiException(
                        p.message?.takeIf { it.isNotBlank() } ?: L10n.tz(context, "推荐任务失败")
                    )
                }
                if (p.isFinished()) {
                    return recommendTaskResult(taskId)
                }
            }
            delay(1500)
        }
        // On timeout, the last polling or parsing error is rethrown if there was one; the generic
        // timeout message is used only when every poll parsed.
        throw (lastError ?: ApiException(L10n.tz(context, "分析超时，可稍后在「我的报告」中查看")))
    }

    suspend fun myReports(): List<JSONObject> {
        val data = request("GET", "student/recommend/my")
        val arr = data.optJSONArray("rows") ?: return emptyList()
        return buildList {
            for (i in 0 until arr.length()) {
                // Entries that are not JSON objects are skipped rather than failing the list.
                add(arr.optJSONObject(i) ?: continue)
            }
        }
    }

    /** Whether the recommendation report is unlocked, optionally for a given task. */
    suspend fun reportEntitlement(taskId: String? = null): Boolean {
        return reportEntitlementDetail(taskId).optBoolean("unlocked", false)
    }

    suspend fun reportEntitlementDetail(taskId: String? = null, productId: String = "recommend_report"): JSONObject {
        val params = mutableMapOf("productId" to productId, "consume" to "false")
        // A null or blank taskId is left out of the query.
        if (!taskId.isNullOrBlank()) {
            params["taskId"] = taskId
        }
        return request(
            "GET", "payment/unified/entitlement",
            null, params
        )
    }

}
