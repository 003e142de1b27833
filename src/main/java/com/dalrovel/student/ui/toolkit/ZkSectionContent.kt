/*
 * Builds the editable school list for the zhongkao plan form and the button that submits it. Each
 * ZkRow in zkRows gets a name field, a delete button, a last-line number field and a type chip
 * choice, and every edit is written straight back into that row object. The add button appends an
 * empty ZkRow. The generate button turns all rows, plus the city, score and total-score states,
 * into one request body handed to runRequest with the key "zk". The shared busyState disables
 * generation while it is true.
 */
package com.dalrovel.student.ui.toolkit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun ZkSectionContent(
    zkRows: SnapshotStateList<ZkRow>,
    context: Context,
    scope: CoroutineScope,
    api: ApiClient,
    busyState: MutableState<Boolean>,
    zkCityState: MutableState<String>,
    zkScoreState: MutableState<String>,
    zkTotalState: MutableState<String>,
    out: SnapshotStateMap<String, JSONObject>,
) {
    // Rows are drawn in list order, and the delete handler removes by the index i captured for
    // this row, so it always targets the position the row had when last composed.
    zkRows.forEachIndexed { i, r ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextInputField(
                context.toolkitScreenString("学校"),
                r.name,
                Modifier.weight(1f)
            ) { r.name = it }
            TextButton(
                onClick = { zkRows.removeAt(i) },
                content = {
                    Icon(
                        Icons.Outlined.Delete,
                        contentDescription = context.toolkitScreenString("删除学校"),
                        modifier = Modifier.size(18.dp)
                    )
                }
            )
        }
        NumField(
            context.toolkitScreenString("去年录取线"),
            r.lastLine,
            Modifier.fillMaxWidth()
        ) { r.lastLine = it }
        // Each ZK_TYPES entry is paired with its localized label for display, but the raw entry is
        // what ChipChoice stores in r.type and what the request sends as "type".
        val zkTypeOptions = ZK_TYPES.map { it to context.toolkitScreenString(it) }
        ChipChoice(zkTypeOptions, r.type) { r.type = it }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        OutlinedButton(
            onClick = { zkRows.add(ZkRow()) },
            modifier = Modifier.weight(1f),
            content = { Text(context.toolkitScreenString("+ 加学校")) }
        )
        // busyState is both read here to disable the button and passed to runRequest along with
        // out, the scope and the "zk" key.
        Button(
            onClick = {
                val arr = JSONArray()
                zkRows.forEach {
                    arr.put(
                        JSONObject().put("name", it.name.trim()).put("lastLine", numOrNull(it.lastLine))
                            .put("type", it.type)
                    )
                }
                runRequest(
                    scope, busyState, out, api, context, "zk", "zhongkao/plan",
                    JSONObject()
                        .put("city", zkCityState.value)
                        .put("score", numOrNull(zkScoreState.value))
                        .put("totalScore", numOrNull(zkTotalState.value))
                        .put("schools", arr)
                )
            },
            modifier = Modifier.weight(1f),
            enabled = !busyState.value,
            content = { ZkGenerateButtonLabel(context) }
        )
    }
}
