/*
 * Turns one recommendation JSON object into a RecChoice whose fields are all strings. The from
 * method reads each field through the str extension, passing one or more candidate key names. It
 * replaces a blank school name with fixed text and a blank tag with fallbackTag. It builds the id
 * from the salt and four of the looked-up values. Every field after tag defaults to an empty
 * string, so direct construction may leave those fields out.
 */
package com.dalrovel.student.data

import org.json.JSONObject

/** 一条志愿推荐项。 */
data class RecChoice(
    val id: String,
    val name: String,
    val major: String,
    val location: String,
    val score: String,
    val probability: String,
    val reason: String,
    val tag: String,
    val features: String = "",
    val employment: String = "",
    val schoolStrength: String = "",
    val campusEnvironment: String = "",
    val employmentRate: String = "",
    val averageSalary: String = "",
    val salaryPackage: String = "",
    val tuition: String = "",
    val enrollmentTips: String = "",
    val furtherEducationFit: String = "",
    val graduationOutlook: String = ""
) {
    companion object {
        /** 由接口返回的 JSON 构建推荐项；id 由 salt 与学校、专业、地区、分数拼接而成。 */
        fun from(dict: JSONObject, fallbackTag: String, salt: String = ""): RecChoice {
            // A blank result is replaced by the fixed placeholder name, so name is never blank.
            val name = dict.str("universityName", "name", "schoolName").ifBlank { "推荐院校" }
            val major = dict.str("majorName", "major")
            val location = dict.str("location", "city", "province")
            val score = dict.str("admissionScore", "score", "minScore")
            // With salt "a", name "X", blank major, location "Y" and score "600", the id is
            // "a|X||Y|600". Blank parts keep their separators, and two items with the same salt
            // and values get the same id.
            return RecChoice(
                id = "$salt|$name|$major|$location|$score",
                name = name,
                major = major,
                location = location,
                score = score,
                probability = dict.str("admissionProbability", "probability"),
                reason = dict.str("reason"),
                tag = dict.str("category", "tag").ifBlank { fallbackTag },
                features = dict.str("features"),
                employment = dict.str("employment"),
                schoolStrength = dict.str("schoolStrength"),
                campusEnvironment = dict.str("campusEnvironment"),
                employmentRate = dict.str("employmentRate"),
                averageSalary = dict.str("averageSalary"),
                salaryPackage = dict.str("salaryPackage"),
                tuition = dict.str("tuition"),
                enrollmentTips = dict.str("enrollmentTips"),
                furtherEducationFit = dict.str("furtherEducationFit"),
                graduationOutlook = dict.str("graduationOutlook")
            )
        }

    }
}
