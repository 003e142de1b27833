/*
 * Keeps an editable resume draft in Compose snapshot state. load copies a JSON object into these
 * maps and lists, and toJson rebuilds the same top-level keys with every value trimmed. Keys come
 * from the BasicFields, TalentFields, AwardFields, ExperienceFields and AcademicFields pair lists,
 * plus "stage" in basic, so toJson writes no other keys.
 */
package com.dalrovel.student.ui.resume

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import org.json.JSONArray
import org.json.JSONObject

/**
 * 完整档案可编辑草稿。
 */
internal class ResumeDraft {
  val basic = mutableStateMapOf<String, String>()
  var intro by mutableStateOf("")
  val highlights = mutableStateListOf<String>()
  val talents = mutableStateListOf<Map<String, String>>()
  val awards = mutableStateListOf<Map<String, String>>()
  val experiences = mutableStateListOf<Map<String, String>>()
  val academics = mutableStateMapOf<String, String>()

  /**
   * Every collection is cleared before it is refilled, so a later load discards earlier edits. A
   * missing "basic" or "academics" object is read as an empty JSONObject, so each listed key still
   * gets an entry.
   */
  fun load(c: JSONObject) {
    val b = c.optJSONObject("basic") ?: JSONObject()
    basic.clear()
    (BasicFields.map { it.first } + "stage").forEach { basic[it] = s(b, it) }
    intro = s(c, "intro")
    highlights.clear(); highlights.addAll(c.optJSONArray("highlights").strings())
    talents.clear(); talents.addAll(c.optJSONArray("talents").rowsOf(TalentFields))
    awards.clear(); awards.addAll(c.optJSONArray("awards").rowsOf(AwardFields))
    experiences.clear(); experiences.addAll(c.optJSONArray("experiences").rowsOf(ExperienceFields))
    val a = c.optJSONObject("academics") ?: JSONObject()
    academics.clear(); academics.putAll(AcademicFields.associate { it.first to s(a, it.first) })
  }

  fun toJson(): JSONObject {
    fun arr(rows: List<Map<String, String>>, fields: List<Pair<String, String>>) =
      JSONArray().also { arr ->
        rows.forEach { row ->
          arr.put(JSONObject().apply {
            // Every field key is written, and a key absent from the row becomes "". For example, a
            // row {k1=" a "} with fields k1 and k2 gives {"k1":"a","k2":""}.
            fields.forEach { (k, _) -> put(k, (row[k] ?: "").trim()) }
          })
        }
      }

    val basicObj = JSONObject().apply {
      (BasicFields.map { it.first } + "stage").forEach { put(it, (basic[it] ?: "").trim()) }
    }
    // Only highlights drop blank entries after trimming; empty talent, award and experience rows
    // are still written.
    val hl = JSONArray(); highlights.map { it.trim() }.filter { it.isNotEmpty() }.forEach { hl.put(it) }
    val acad = JSONObject().apply {
      AcademicFields.forEach { (k, _) -> put(k, (academics[k] ?: "").trim()) }
    }
    return JSONObject()
      .put("basic", basicObj)
      .put("intro", intro.trim())
      .put("highlights", hl)
      .put("talents", arr(talents, TalentFields))
      .put("awards", arr(awards, AwardFields))
      .put("experiences", arr(experiences, ExperienceFields))
      .put("academics", acad)
  }
}
