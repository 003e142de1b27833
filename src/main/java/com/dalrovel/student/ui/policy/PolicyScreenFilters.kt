/*
 * Renders the policy list's filter controls: a scrolling row of stage chips, a scrolling row of
 * topic chips, and a row with a province dropdown and a keyword field. Every selection lives in
 * caller-owned MutableState objects, so the caller keeps the values and can read them when reload
 * runs. Each chip or menu pick writes its state before calling reload, so the reload sees the new
 * value.
 */
package com.dalrovel.student.ui.policy

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalrovel.student.ui.toolkit.PROVINCES

@Composable
internal fun PolicyFilters(
    stage: MutableState<String>,
    province: MutableState<String>,
    topic: MutableState<String>,
    keyword: MutableState<String>,
    provinceMenu: MutableState<Boolean>,
    reload: () -> Unit,
) {
    // Delegating to the caller's provinceMenu state means opening or dismissing the menu changes
    // that shared flag.
    var provinceMenuOpen by provinceMenu
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each stage pair splits into a stored value and a label. Only a tap on a different stage
        // writes the state and reloads, so tapping the selected chip again does nothing.
        POLICY_STAGES.forEach { (value, label) ->
            FilterChip(
                selected = stage.value == value,
                onClick = {
                    if (stage.value != value) {
                        stage.value = value
                        reload()
                    }
                },
                label = { Text(label) },
            )
        }
    }
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // An empty topic stands for no topic filter, so this chip shows as selected whenever the
        // topic is empty.
        FilterChip(
            selected = topic.value.isEmpty(),
            onClick = {
                topic.value = ""
                reload()
            },
            label = { Text("全部") },
        )
        // Unlike the stage chips, tapping the topic that is already selected writes the same value
        // and calls reload again.
        POLICY_TOPICS.forEach { (value, label) ->
            FilterChip(
                selected = topic.value == value,
                onClick = {
                    topic.value = value
                    reload()
                },
                label = { Text(label) },
            )
        }
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // When the province is empty, the button shows the all-provinces label.
            OutlinedButton(onClick = { provinceMenuOpen = true }) { Text(province.value.ifEmpty { "全部省份" }) }
            DropdownMenu(expanded = provinceMenuOpen, onDismissRequest = { provinceMenuOpen = false }) {
                // An empty province means all provinces; picking one closes the menu and reloads.
                (listOf("" to "全部省份") + PROVINCES.map { it to it }).forEach { (value, label) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = {
                        provinceMenuOpen = false
                        province.value = value
                        reload()
                    })
                }
            }
        }
        // Typing only updates keyword. A search runs when the trailing button calls reload, which
        // reads whatever keyword holds at that moment.
        OutlinedTextField(
            value = keyword.value,
            onValueChange = { keyword.value = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text("关键词") },
            trailingIcon = {
                TextButton(onClick = { reload() }) { Text("搜索") }
            },
            singleLine = true,
        )
    }
}
