package com.dalrovel.student.data

import java.net.URLEncoder
import org.json.JSONObject

class ApiClient {

    suspend fun disciplineChildren(system: String, parentId: Long?, lang: String): List<JSONObject> {
        // A null parentId is passed into the map as a null value rather than being dropped.
        val params = mapOf("system" to system, "parentId" to parentId?.toString(), "lang" to lang)
        val result = request("GET", "student/discipline/children", null, params, false)
        return listFrom(result)
    }

    /**
     * The id is a Long, so it goes into the path without encoding.
     */
    suspend fun disciplineNode(id: Long, lang: String): JSONObject =
        request("GET", "student/discipline/node/$id", null, mapOf("lang" to lang), false)

    suspend fun disciplineSearch(q: String, system: String, lang: String): List<JSONObject> {
        // The search size is fixed at 60, unlike the school and major lookups, which default to
        // 20.
        val params = mapOf("q" to q, "system" to system, "lang" to lang, "limit" to "60")
        val result = request("GET", "student/discipline/search", null, params, false)
        return listFrom(result)
    }

    /**
     * Both keys travel in the JSON body, not in the path or query.
     */
    suspend fun revertGraduateSection(taskId: String, sectionKey: String): JSONObject =
        request(
            "POST", "student/graduate/section/revert",
            JSONObject().put("taskId", taskId).put("sectionKey", sectionKey)
        )

    suspend fun graduateSchools(q: String, kind: String, limit: Int = 20): List<JSONObject> {
        val params = mapOf("q" to q, "kind" to kind, "limit" to limit.toString())
        val result = request("GET", "student/graduate/schools", null, params, false)
        return listFrom(result)
    }

    suspend fun graduateMajors(q: String, kind: String, limit: Int = 20): List<JSONObject> {
        val params = mapOf("q" to q, "kind" to kind, "limit" to limit.toString())
        val result = request("GET", "student/graduate/majors", null, params, false)
        return listFrom(result)
    }

    suspend fun graduateDataMeta(): JSONObject =
        request("GET", "student/graduate/data/meta", null, null, false)

    // Blank filter values are left out of the query.
    suspend fun retestLines(params: Map<String, String>): JSONObject =
        request("GET", "student/graduate/retest/list", null, params.filterValues { it.isNotBlank() }, false)

    suspend fun retestTrend(school: String, major: String, degree: String): List<JSONObject> {
        // Blank fields are dropped, so all-blank arguments send an empty query.
        val params = mapOf("school" to school, "major" to major, "degree" to degree)
            .filterValues { it.isNotBlank() }
        val result = request("GET", "student/graduate/retest/trend", null, params, false)
        return listFrom(result)
    }

    // Blank filter values are left out of the query.
    suspend fun enrollPlans(params: Map<String, String>): JSONObject =
        request("GET", "student/graduate/plan/list", null, params.filterValues { it.isNotBlank() }, false)

    suspend fun planTrend(school: String, major: String, degree: String): List<JSONObject> {
        val params = mapOf("school" to school, "major" to major, "degree" to degree)
            .filterValues { it.isNotBlank() }
        val result = request("GET", "student/graduate/plan/trend", null, params, false)
        return listFrom(result)
    }

    /**
     * Unlike the list and trend calls, blank values are sent as given, and the last request
     * argument is left at its default.
     */
    suspend fun graduateSamples(field: String, type: String, major: String): JSONObject =
        request(
            "GET", "student/graduate/field/samples", null,
            mapOf("field" to field, "type" to type, "major" to major)
        )

    // Any failure while marking the sample as used is swallowed.
    suspend fun useGraduateSample(id: String) {
        runCatching {
            // The id is URL-encoded so that a slash or other reserved character stays inside this
            // single path segment.
            request("POST", "student/graduate/field/samples/" + URLEncoder.encode(id, "UTF-8") + "/use")
        }
    }

    suspend fun graduateAssist(body: JSONObject): JSONObject =
        request("POST", "student/graduate/field/assist", body)

    suspend fun graduateDrafts(): List<JSONObject> {
        val result = request("GET", "student/graduate/drafts")
        return listFrom(result)
    }

    /**
     * The id is encoded for the same reason as in useGraduateSample.
     */
    suspend fun graduateDraft(id: String): JSONObject =
        request("GET", "student/graduate/drafts/" + URLEncoder.encode(id, "UTF-8"))

    suspend fun saveGraduateDraft(body: JSONObject): JSONObject =
        request("POST", "student/graduate/drafts", body)

    suspend fun deleteGraduateDraft(id: String) {
        request("DELETE", "student/graduate/drafts/" + URLEncoder.encode(id, "UTF-8"))
    }

    suspend fun guideCategories(): List<JSONObject> {
        val result = request("GET", "student/guide/categories", null, null, false)
        return listFrom(result)
    }
}
