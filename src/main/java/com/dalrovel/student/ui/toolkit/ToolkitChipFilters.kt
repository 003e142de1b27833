/*
 * Renders two chip rows, one for admission method and one for discipline, each bound to a shared
 * MutableState. Picking a chip writes its key into that state, empties kbChecked, and launches
 * loadKaobo on the given scope with the method, discipline and data states.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// Method and discipline chips; picking one stores it and reloads the kaobo data
internal class ToolkitChipFilters(private val scope: CoroutineScope, private val api: ApiClient, private val context: Context, private val kbMethod: MutableState<String>, private val kbChecked: SnapshotStateList<String>, private val kbDisc: MutableState<String>, private val kbData: MutableState<JSONObject?>) : @Composable () -> Unit {
  @Composable override fun invoke() {
    // Keys such as "apply" are what get stored; only the labels go through localize. The state is
    // written before the coroutine starts, so loadKaobo sees the new choice.
    ChipChoice(listOf("apply" to localize(context, "申请-考核制"), "exam" to localize(context, "普通招考"), "md" to localize(context, "硕博连读"), "direct" to localize(context, "直博")),
      kbMethod.value, { kbMethod.value = it; kbChecked.clear(); scope.launch { loadKaobo(api, kbMethod, kbDisc, kbData) } })
    // Follows the same flow as the method row, so changing either filter clears kbChecked.
    ChipChoice(listOf("science" to localize(context, "理工科"), "humanities" to localize(context, "人文社科"), "medical" to localize(context, "医学")),
      kbDisc.value, { kbDisc.value = it; kbChecked.clear(); scope.launch { loadKaobo(api, kbMethod, kbDisc, kbData) } })
  }
}
