/*
 * Reads loosely typed JSON fields and turns missing, null or malformed values into "", an empty
 * list or 0 instead of throwing. Each extension has a top-level twin with its own @JvmName, so
 * Java callers get distinct names.
 */
package com.dalrovel.student.data

import org.json.JSONObject

/**
 * 按顺序取第一个非空字段的文本；JSON null 与文本 "null" 视为缺失，全无时为 ""。
 */
fun JSONObject.str(vararg keys: String): String {
    for (k in keys) {
        val v = opt(k)
        if (v == null || v == JSONObject.NULL) continue
        val s = v.toString()
        // For keys ("name", "title") with name = "" and title = "A", the result is "A". Numbers
        // come back as their text.
        if (s.isNotBlank() && s != "null") return s
    }
    return ""
}

@JvmName("strOf")
fun str(obj: JSONObject, vararg keys: String): String = obj.str(*keys)

/** 字符串数组字段；缺失时为空列表，空白项丢弃。 */
fun JSONObject.stringList(key: String): List<String> {
    val arr = optJSONArray(key) ?: return emptyList()
    return (0 until arr.length()).mapNotNull { i -> arr.optString(i).takeIf { it.isNotBlank() && it != "null" } }
}

@JvmName("stringListOf")
fun stringList(obj: JSONObject, key: String): List<String> = obj.stringList(key)

/** 整数字段：数字或数字文本（"12"、"3.0"）都认，其余为 0。 */
fun JSONObject.optIntCompat(key: String): Int = when (val v = opt(key)) {
    is Number -> v.toInt()
    is String -> v.trim().toDoubleOrNull()?.toInt() ?: 0
    else -> 0
}

@JvmName("optIntCompatOf")
fun optIntCompat(obj: JSONObject, key: String): Int = obj.optIntCompat(key)
