package com.dalrovel.student.data

import org.json.JSONObject

object ApiClient {

    suspend fun universityDetail(id: String): JSONObject =
        flattenNested(request("GET", "student/university/$id", needAuth = false))

    /** 分数→位次：GET /student/gaokao/score-rank/lookup */
    suspend fun gaokaoScoreRankLookup(
        province: String,
        score: Int,
        subjectType: String? = null,
        year: Int? = null,
        subjectTrack: String? = null
    ): JSONObject {
        // Unset optional filters stay in the map as null values. Unlike the history calls, nothing
        // here filters them out before request().
        val qs = mapOf(
            "province" to province,
            "score" to score.toString(),
            "subjectType" to subjectType,
            "year" to year?.toString(),
            "subjectTrack" to subjectTrack
        )
        return flattenNested(request("GET", "student/gaokao/score-rank/lookup", params = qs, needAuth = false))
    }

    /** 跨年分数等效参考 */
    suspend fun gaokaoScoreRankEquivalent(
        province: String,
        score: Int,
        subjectType: String? = null,
        fromYear: Int? = null,
        toYear: Int? = null
    ): JSONObject {
        val qs = mapOf(
            "province" to province,
            "score" to score.toString(),
            "subjectType" to subjectType,
            "fromYear" to fromYear?.toString(),
            "toYear" to toYear?.toString()
        )
        return flattenNested(request("GET", "student/gaokao/score-rank/equivalent", params = qs, needAuth = false))
    }

    /** 同分去向 — GET /student/same-score/years */
    suspend fun sameScoreYears(provinceId: Int? = null): List<Int> {
        val qs = mutableMapOf<String, String>()
        // A null, zero or negative provinceId leaves the parameter out entirely, so an unset
        // province is never sent as 0.
        if (provinceId != null && provinceId > 0) qs["provinceId"] = provinceId.toString()
        val data = request("GET", "student/same-score/years", params = qs, needAuth = false)
        // If the response has no "_list" array, the result is an empty list rather than an error.
        val list = data.optJSONArray("_list") ?: return emptyList()
        return buildList {
            for (i in 0 until list.length()) {
                // Numbers are truncated to Int (3.7 becomes 3), numeric strings are parsed ("12"
                // becomes 12), and anything else, including non-numeric strings, is skipped
                // without error.
                val v = list.opt(i)
                when (v) {
                    is Number -> add(v.toInt())
                    is String -> v.toIntOrNull()?.let { add(it) }
                    else -> {}
                }
            }
        }
    }

    /** 同分去向 — GET /student/same-score/destinations */
    suspend fun sameScoreDestinations(
        provinceId: Int,
        score: Int,
        year: Int? = null,
        typeId: String? = null,
        limit: Int = 60
    ): JSONObject {
        val qs = mutableMapOf(
            "provinceId" to provinceId.toString(),
            "score" to score.toString(),
            "limit" to limit.toString()
        )
        // year is optional and added only when positive. typeId is added only when it is
        // non-blank. limit is always sent and defaults to 60.
        if (year != null && year > 0) qs["year"] = year.toString()
        if (!typeId.isNullOrBlank()) qs["typeId"] = typeId
        return request("GET", "student/same-score/destinations", params = qs, needAuth = false)
    }

    suspend fun gaokaoHistoryMeta(): JSONObject =
        request("GET", "student/gaokao/history/meta", needAuth = false)

    /** GET /student/gaokao/history/scoreline/list */
    suspend fun gaokaoHistoryScorelines(params: Map<String, String>): JSONObject {
        // Keys whose value is empty or only whitespace are dropped, so a cleared filter field
        // never reaches the query string. The same rule applies to the other history calls.
        val qs = params.filterValues { it.isNotBlank() }
        return request("GET", "student/gaokao/history/scoreline/list", params = qs, needAuth = false)
    }

    /** GET /student/gaokao/history/scoreline/trend，返回数组 */
    suspend fun gaokaoHistoryScorelineTrend(params: Map<String, String>): List<JSONObject> {
        val qs = params.filterValues { it.isNotBlank() }
        val data = request("GET", "student/gaokao/history/scoreline/trend", params = qs, needAuth = false)
        return listFrom(data)
    }

    /** GET /student/gaokao/history/major/list */
    suspend fun gaokaoHistoryMajors(params: Map<String, String>): JSONObject {
        val qs = params.filterValues { it.isNotBlank() }
        return request("GET", "student/gaokao/history/major/list", params = qs, needAuth = false)
    }

    /** GET /student/gaokao/history/major/trend，返回数组 */
    suspend fun gaokaoHistoryMajorTrend(params: Map<String, String>): List<JSONObject> {
        val qs = params.filterValues { it.isNotBlank() }
        return listFrom(
            request("GET", "student/gaokao/history/major/trend", params = qs, needAuth = false)
        )
    }

    /** 招生计划 — GET /student/gaokao/history/plan/list */
    suspend fun gaokaoHistoryPlans(params: Map<String, String>): JSONObject {
        val qs = params.filterValues { it.isNotBlank() }
        return request("GET", "student/gaokao/history/plan/list", params = qs, needAuth = false)
    }

    /** 招生计划年度序列 — GET /student/gaokao/history/plan/trend */
    suspend fun gaokaoHistoryPlanTrend(params: Map<String, String>): List<JSONObject> {
        val qs = params.filterValues { it.isNotBlank() }
        return listFrom(
            request("GET", "student/gaokao/history/plan/trend", params = qs, needAuth = false)
        )
    }

    /** 添加收藏 — POST /student/university/favorite */
    suspend fun addFavoriteUniversity(universityId: String, universityName: String? = null): JSONObject {
        val body = JSONObject().put("universityId", universityId)
        // universityName is optional and sent only when non-blank. universityId is always sent.
        if (!universityName.isNullOrBlank()) body.put("universityName", universityName)
        return flattenNested(request("POST", "student/university/favorite", body = body, needAuth = true))
    }
}
