/*
 * Stores a student's stage, age, grade and setup flag in private SharedPreferences and derives
 * grades, ages and stage codes from them. Each stage argument goes through normalize first, so the
 * lookups and when branches only see the five internal codes. save chooses a valid grade or falls
 * back to defaultGrade, writes all fields, then passes a simpler stage to AiChatSessionStore. load
 * replaces a stored grade that is not among the stage's options. applyRemote reads the
 * "age:..;grade:.." remark that remarkFor builds and sends it back through save.
 */
package com.dalrovel.student.prefs

import android.content.Context
import com.dalrovel.student.ui.ai.AiChatSessionStore
import com.dalrovel.student.ui.home.StageLayoutConfig
import java.util.Locale

/**
 * 本机存储学生学段、年龄与年级。
 */
object StudentStageStore {
    private const val PREFS = "zyb_student_stage"
    private const val KEY_STAGE = "stage"
    private const val KEY_AGE = "age"
    private const val KEY_DONE = "setup_done"
    private const val KEY_GRADE = "grade"

    /** 学段内部 code 与显示名。 */
    val stageOptions = listOf(
        "kg" to "幼儿园",
        "primary" to "小学",
        "junior" to "初中",
        "senior" to "高中",
        "univ" to "大学",
    )

    /**
     * Returns an empty list when StageLayoutConfig.grades has no entry for the normalized stage,
     * and defaultGrade checks for that case.
     */
    fun gradeOptions(stage: String): List<Pair<String, String>> =
        StageLayoutConfig.grades[normalize(stage)].orEmpty()

    /** 按入学年龄估算年级下标。 */
    fun defaultGrade(stage: String, age: Int): String {
        val list = gradeOptions(stage)
        if (list.isEmpty()) return ""
        val s = normalize(stage)
        // Primary and kg clamp the index to the list size, junior and senior to 0..2, and univ to
        // 0..3; for example, primary at age 9 gives index 3 and age 4 gives 0.
        val idx = when (s) {
            "primary" -> (age - 6).coerceIn(0, list.size - 1)
            "junior" -> (age - 12).coerceIn(0, 2)
            "senior" -> (age - 15).coerceIn(0, 2)
            "kg" -> (age - 3).coerceIn(0, list.size - 1)
            "univ" -> (age - 18).coerceIn(0, 3)
            else -> 0
        }
        return list[idx].first
    }

    /**
     * Returns an empty string when the grade code is not an option for the stage.
     */
    fun gradeLabel(stage: String, grade: String): String =
        gradeOptions(stage).firstOrNull { it.first == grade }?.second.orEmpty()

    /**
     * Writes only the grade, with no validation; load later replaces a grade that does not fit the
     * stored stage.
     */
    fun saveGrade(context: Context, grade: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_GRADE, grade)
            .apply()
    }

    /**
     * For example, age 9 with a blank grade gives "age:9", and a non-blank grade adds ";grade:"
     * plus its code.
     */
    fun remarkFor(age: Int, grade: String): String =
        if (grade.isBlank()) "age:$age" else "age:$age;grade:$grade"

    fun parseGradeFromRemark(remark: String?): String? {
        if (remark.isNullOrBlank()) return null
        // Accepts only one letter followed by one digit, in either case, and returns it
        // lowercased; any other shape gives null.
        val m = Regex("grade:\\s*([a-z]\\d)", RegexOption.IGNORE_CASE).find(remark)
        return m?.groupValues?.getOrNull(1)?.lowercase()
    }

    fun needsSetup(context: Context): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return !p.getBoolean(KEY_DONE, false)
    }

    fun load(context: Context): Profile {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stage = normalize(p.getString(KEY_STAGE, null))
        // A missing age falls back to the stage's suggested age, and any value is clamped to
        // 1..99.
        val age = p.getInt(KEY_AGE, suggestedAge(stage)).coerceIn(1, 99)
        var grade = p.getString(KEY_GRADE, null).orEmpty()
        // An empty grade, or one left over from another stage, is replaced by the age-based
        // default.
        if (gradeOptions(stage).none { it.first == grade }) {
            grade = defaultGrade(stage, age)
        }
        val done = p.getBoolean(KEY_DONE, false)
        return Profile(stage = stage, age = age, setupDone = done, grade = grade)
    }

    fun save(
        context: Context,
        stageRaw: String,
        age: Int,
        markDone: Boolean = true,
        grade: String? = null,
    ) {
        val stage = normalize(stageRaw)
        // A given grade is kept only if it is valid for the normalized stage; otherwise it is
        // derived from the clamped age.
        val g = grade
            ?.takeIf { gradeOptions(stage).any { opt -> opt.first == it } }
            ?: defaultGrade(stage, age.coerceIn(1, 99))
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_STAGE, stage)
            .putInt(KEY_AGE, age.coerceIn(1, 99))
            .putString(KEY_GRADE, g)
            .putBoolean(KEY_DONE, markDone || load(context).setupDone)
            .apply()
        // Univ maps to senior and the other codes map to themselves.
        val quick = when (stage) {
            "kg", "primary", "junior", "senior" -> stage
            "univ" -> "senior"
            else -> "primary"
        }
        // runCatching drops any failure from the session store, and the preference write above
        // still stands.
        runCatching { AiChatSessionStore.saveQuickStage(context, quick) }
    }

    fun stageLabel(stage: String): String =
        stageOptions.firstOrNull { it.first == normalize(stage) }?.second ?: "小学"

    data class Profile(
        val stage: String,
        val age: Int,
        val setupDone: Boolean,
        val grade: String = "",
    )

    fun suggestedAge(stage: String): Int = when (normalize(stage)) {
        "kg" -> 5
        "primary" -> 9
        "junior" -> 13
        "senior" -> 17
        "univ" -> 20
        else -> 9
    }

    /**
     * For example, junior 12..15 gives (12+15+1)/2 = 14, and univ 18..99 gives 59.
     */
    fun middleAge(stage: String): Int {
        val r = ageRange(stage)
        return (r.first + r.last + 1) / 2
    }

    /** 按年龄推断学段。 */
    fun suggestStageFromAge(age: Int): String = when {
        // Upper bounds are inclusive, so 12 gives primary and 18 gives senior even though ageRange
        // also places these ages in the next stage.
        age <= 6 -> "kg"
        age <= 12 -> "primary"
        age <= 15 -> "junior"
        age <= 18 -> "senior"
        else -> "univ"
    }

    fun ageRange(stage: String): IntRange = when (normalize(stage)) {
        "kg" -> 1..6
        "primary" -> 6..12
        "junior" -> 12..15
        "senior" -> 15..18
        "univ" -> 18..99
        else -> 6..18
    }

    /** API 使用的学段代码：内部 kg 对应 kindergarten。 */
    fun apiStageCode(stage: String): String {
        return when (val s = normalize(stage)) {
            "kg" -> "kindergarten"
            "univ" -> "univ"
            else -> s
        }
    }

    /** 从旧版学段代码推断内部学段。 */
    fun inferFromLegacy(stageCode: String): String =
        normalize(stageCode.ifBlank { "primary" })

    /** 兴趣内容使用的学段代码：幼儿园归入小学，大学归入高中。 */
    fun interestStageCode(context: Context, stage: String? = null): String {
        // When no stage is passed, the stage in the stored profile is used.
        val v = normalize(stage ?: load(context).stage)
        return when (v) {
            "primary", "junior", "senior" -> v
            "univ" -> "senior"
            else -> "primary"
        }
    }

    /**
     * Uses only the age, not any stored grade; for example, primary at age 9 gives 三年级.
     */
    fun gradeHint(stage: String, age: Int): String {
        return when (normalize(stage)) {
            "kg" -> "幼儿园"
            "primary" -> if (age <= 7) "一年级" else if (age <= 8) "二年级" else if (age <= 9) "三年级"
                else if (age <= 10) "四年级" else if (age <= 11) "五年级" else "六年级"
            "junior" -> if (age <= 13) "初一" else if (age <= 14) "初二" else "初三"
            "senior" -> if (age <= 16) "高一" else if (age <= 17) "高二" else "高三"
            "univ" -> "大学"
            else -> ""
        }
    }

    /** 首页布局使用的学段代码，与内部 code 相同。 */
    fun layoutStageCode(stage: String): String = when (val s = normalize(stage)) {
        "kg" -> "kg"
        "univ" -> "univ"
        else -> s
    }

    fun parseAgeFromRemark(remark: String?): Int? {
        if (remark.isNullOrBlank()) return null
        // Reads at most two digits, so "age:123" gives 12, and "age:0" is clamped to 1.
        val m = Regex("age:\\s*(\\d{1,2})", RegexOption.IGNORE_CASE).find(remark)
        return m?.groupValues?.getOrNull(1)?.toIntOrNull()?.coerceIn(1, 99)
    }

    fun applyRemote(context: Context, currentStage: String?, remark: String?): Boolean {
        val stage = currentStage?.trim().orEmpty()
        // A blank stage or the literal text "null" returns false without writing anything, and so
        // does a remark with no age.
        if (stage.isBlank() || stage.equals("null", ignoreCase = true)) return false
        val age = parseAgeFromRemark(remark) ?: return false
        save(context, normalize(stage), age, markDone = true, grade = parseGradeFromRemark(remark))
        return true
    }

    /**
     * Trims and lowercases with Locale.ROOT, so " Gaokao " gives "senior"; empty and unknown input
     * both give "primary".
     */
    fun normalize(raw: String?): String {
        val s = raw.orEmpty().trim().lowercase(Locale.ROOT)
        return when (s) {
            "kg", "kindergarten", "kinder", "youeryuan" -> "kg"
            "primary" -> "primary"
            "junior", "middle", "zhongkao", "xiaoshengchu" -> "junior"
            "senior", "high", "gaokao" -> "senior"
            "univ", "university", "college", "graduate" -> "univ"
            "" -> "primary"
            else -> "primary"
        }
    }

}
