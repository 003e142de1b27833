/*
 * Renders an enrollment-assessment form as composable content. All of its inputs live in state
 * objects and snapshot collections that are passed in. Each chip, switch and field writes straight
 * back into its state, so the next recomposition shows the edit. Pressing the button clears
 * enChecked and passes runRequest a JSON body built from the current values, tagged "enroll" for
 * the "enroll/assess" path; the button stays disabled while busy is true.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Because it implements the composable function type, an instance can be used anywhere composable
 * content is expected.
 */
internal class ToolkitScreenEnrollSection(
  private val scope: CoroutineScope,
  private val api: ApiClient,
  private val context: Context,
  private val enStage: MutableState<String>,
  private val meta: MutableState<JSONObject>,
  private val enCity: MutableState<String>,
  private val enHukouZone: MutableState<Boolean>,
  private val enHouse: MutableState<Boolean>,
  private val enOwner: MutableState<String>,
  private val enParentsHouse: MutableState<Boolean>,
  private val enHukouMonths: MutableState<String>,
  private val enPermit: MutableState<Boolean>,
  private val enSocial: MutableState<String>,
  private val enTalent: MutableState<Boolean>,
  private val enPrivate: MutableState<Boolean>,
  private val enSeatUsed: MutableState<Boolean>,
  private val busy: MutableState<Boolean>,
  private val enChecked: SnapshotStateList<String>,
  private val out: SnapshotStateMap<String, JSONObject>,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
        Muted(toolkitString(context, "学段"))
        ChipChoice(
          listOf("kg" to toolkitString(context, "幼儿园"), "primary" to toolkitString(context, "小学"), "junior" to toolkitString(context, "初中")),
          enStage.value,
        ) { enStage.value = it }
        Muted(toolkitString(context, "城市"))
        // The city suggestions come from meta's enrollCities array. Since meta is state, assigning
        // it a new object re-renders these chips.
        val enrollCities = strings(meta.value.optJSONArray("enrollCities"))
        // Each chip uses the city name as both key and label. Picking one writes that name into
        // enCity, the same state the text field below edits.
        ChipChoice(enrollCities.map { it to it }, enCity.value) { enCity.value = it } // suggestions
        TextInputField(toolkitString(context, "选择或输入城市"), enCity.value, Modifier.fillMaxWidth(), 20) { enCity.value = it }
        SwitchRow(toolkitString(context, "孩子户籍在片区内"), enHukouZone.value) { enHukouZone.value = it }
        SwitchRow(toolkitString(context, "片区内有房产"), enHouse.value) { enHouse.value = it }
        // The owner and parents-house inputs are hidden when the house switch is off. Their last
        // values stay in state and are still put into the request body.
        if (enHouse.value) {
          Muted(toolkitString(context, "房产所有人"))
          ChipChoice(listOf("parent" to toolkitString(context, "父母"), "grandparent" to toolkitString(context, "祖辈")), enOwner.value) { enOwner.value = it }
          if (enOwner.value == "grandparent") {
            SwitchRow(toolkitString(context, "父母在本市另有住房"), enParentsHouse.value) { enParentsHouse.value = it }
          }
        }
        // The month counts are kept as raw text here and only converted with numOrNull when the
        // request is built.
        NumField(toolkitString(context, "已落户月数"), enHukouMonths.value, Modifier.fillMaxWidth()) { enHukouMonths.value = it }
        SwitchRow(toolkitString(context, "有效居住证"), enPermit.value) { enPermit.value = it }
        NumField(toolkitString(context, "社保连续月数"), enSocial.value, Modifier.fillMaxWidth()) { enSocial.value = it }
        SwitchRow(toolkitString(context, "人才子女"), enTalent.value) { enTalent.value = it }
        SwitchRow(toolkitString(context, "同时报民办"), enPrivate.value) { enPrivate.value = it }
        SwitchRow(toolkitString(context, "该房产学位已被占用"), enSeatUsed.value) { enSeatUsed.value = it }
        // The lambda is remembered per scope, api and context. It reads each state's value when it
        // runs, so a click sends the current inputs, not the values from when it was created.
        val enrollRequest = remember(scope, api, context) { {
          enChecked.clear()
          runRequest(
            scope,
            busy,
            out,
            api,
            context,
            "enroll",
            "enroll/assess",
            JSONObject()
              .put("stage", enStage.value)
              .put("city", enCity.value.trim())
              .put("childHukouInZone", enHukouZone.value)
              .put("houseInZone", enHouse.value)
              .put("houseOwner", enOwner.value)
              .put("parentsHouseInCity", enParentsHouse.value)
              .put("hukouMonths", numOrNull(enHukouMonths.value))
              .put("residencePermit", enPermit.value)
              .put("socialMonths", numOrNull(enSocial.value))
              .put("talent", enTalent.value)
              .put("applyPrivate", enPrivate.value)
              .put("seatUsed", enSeatUsed.value))
        } }
        // The button is enabled only while busy is false.
        Button(enrollRequest, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { EnrollButtonLabel(context) }
      }
}
