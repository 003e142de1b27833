/*
 * Gathers the student state that the home screen's recommendation slots depend on, by reading
 * several local stores once in capture and folding the results into one immutable snapshot.
 * capture loads the interest result, hobbies, interest draft, portrait summary, newest report and
 * recommend draft, then derives the stage, the completeness level and the subject hint by fixed
 * priority orders. The two computed properties read the stored report status string without regard
 * to case.
 */
package com.dalrovel.student.ui.home

import android.content.Context
import com.dalrovel.student.data.RecommendDraftStore
import com.dalrovel.student.data.ReportStore
import com.dalrovel.student.data.TokenStore
import com.dalrovel.student.prefs.StudentStageStore
import com.dalrovel.student.ui.interest.InterestEngine
import org.json.JSONArray

/**
 * 首页推荐位依赖的学生状态快照（兴趣测试 + 本地报告 + 登录态）。
 */
data class HomeProfileSnapshot(
    val stageCode: String,
    val stageName: String,
    /** 学业档案中的年龄（未完成设置为 null） */
    val age: Int? = null,
    /** 学业档案中的年级（未完成设置为空串） */
    val grade: String = "",
    val completeness: HomeCompleteness,
    val loggedIn: Boolean,
    val portraitTitle: String?,
    val portraitSubtitle: String?,
    val hasInterestDraft: Boolean,
    val interestDraftProgress: String?,
    val subjectHint: String?,
    val latestReportTitle: String?,
    /** "processing" / "completed" / "success" / ... */
    val latestReportStatus: String?,
    val latestReportTaskId: String?,
    /** 推荐草稿一句话摘要，空表示无草稿 */
    val recommendDraftSummary: String?,
    val hasRecommendDraft: Boolean,
) {
    /**
     * A null status becomes an empty string, so a snapshot without a report never counts as
     * processing; "Processing" also matches after lowercasing.
     */
    val hasProcessingReport: Boolean
        get() = (latestReportStatus ?: "").lowercase() == "processing"
    /**
     * Only "completed" or "success" count as finished; every other status, including ones not
     * listed here, gives false.
     */
    val hasFinishedReport: Boolean
        get() = when ((latestReportStatus ?: "").lowercase()) {
            "completed", "success" -> true
            else -> false
        }

    companion object {
        fun capture(context: Context, tokenStore: TokenStore): HomeProfileSnapshot {
            val result = InterestEngine.loadResult(context)
            val hobbies = InterestEngine.loadHobbies(context)
            // The draft is a pair of stage and answered count. The progress text caps answered at
            // the question total, which is at least 1, so 12 answered of 10 questions shows 已答
            // 10/10.
            val draft = InterestEngine.loadDraft(context)
            val summary = InterestEngine.portraitSummary(context)
            // The first entry of the list is taken as the latest report; an empty list gives null.
            val latestReport = ReportStore.list(context).firstOrNull()
            val recommendDraft = RecommendDraftStore.load(context)

            val hasResult = result != null
            val hasHobbies = hobbies.isNotEmpty()
            val hasReport = latestReport != null

            // 学段优先级：学业档案 > 测试结果 > 兴趣草稿 > 已有报告或推荐草稿（按高中）> 空
            // 学业档案：以 StudentStageStore 推导的学段码为准
            val profile = StudentStageStore.load(context)
            // Before setup is done this stays empty, so the chain below falls through to the other
            // sources.
            val accountStage =
                if (profile.setupDone) StudentStageStore.layoutStageCode(profile.stage) else ""
            // Each ifBlank runs only when every earlier source gave blank. For example, with no
            // profile, no result and no draft but an existing report, the stage becomes "senior".
            val stageCode = accountStage
                .ifBlank { result?.let { InterestEngine.normalize(it.optString("stage")) }.orEmpty() }
                .ifBlank { draft?.let { InterestEngine.normalize(it.first) }.orEmpty() }
                .ifBlank { if (latestReport != null || recommendDraft != null) "senior" else "" }

            // The highest level reached wins, so a report outranks a test result even when there
            // are no hobbies.
            val completeness = when {
                hasReport -> HomeCompleteness.HasReport
                hasResult -> HomeCompleteness.Tested
                hasHobbies -> HomeCompleteness.HobbiesOnly
                else -> HomeCompleteness.Empty
            }

            // A value that is not a JSONArray gives an empty list, and blank entries are dropped.
            // For example, ["数学","","物理","化学"] becomes "数学、物理".
            val subjectHint = result?.opt("subjectSuggestions")?.let { raw ->
                val list = when (raw) {
                    is JSONArray -> (0 until raw.length()).mapNotNull { raw.optString(it).takeIf { s -> s.isNotBlank() } }
                    else -> emptyList()
                }
                // An empty list joins to "", which ifBlank turns into null.
                list.take(2).joinToString("、").ifBlank { null }
            }

            // A blank stage is stored as "unknown", but stageName below still checks the blank
            // local code.
            return HomeProfileSnapshot(
                stageCode = stageCode.ifBlank { "unknown" },
                stageName = if (profile.setupDone) {
                    StudentStageStore.stageLabel(profile.stage)
                } else if (stageCode.isBlank()) {
                    "未定学段"
                } else {
                    // This branch is reached only when setup is not done and a fallback source
                    // supplied a stage.
                    InterestEngine.stageName(stageCode)
                },
                age = if (profile.setupDone) profile.age else null,
                grade = if (profile.setupDone) profile.grade else "",
                completeness = completeness,
                loggedIn = tokenStore.isLoggedIn(),
                portraitTitle = summary?.title,
                portraitSubtitle = summary?.subtitle,
                hasInterestDraft = draft != null,
                interestDraftProgress = draft?.let { (stage, answered) ->
                    val total = InterestEngine.questions(stage).size.coerceAtLeast(1)
                    "已答 ${answered.coerceAtMost(total)}/$total 题 · ${InterestEngine.stageName(stage)}"
                },
                subjectHint = subjectHint,
                latestReportTitle = latestReport?.title,
                latestReportStatus = latestReport?.status,
                latestReportTaskId = latestReport?.taskId,
                recommendDraftSummary = recommendDraft?.summaryLine,
                hasRecommendDraft = recommendDraft != null,
            )
        }
    }
}
