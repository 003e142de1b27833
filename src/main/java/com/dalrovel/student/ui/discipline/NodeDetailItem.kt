/*
 * Renders the lazy-list row at a given index as a JSON node, naming it from the item's "name"
 * field unless nameOverride is non-blank.
 */
package com.dalrovel.student.ui.discipline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dalrovel.student.data.str

import org.json.JSONObject

class NodeDetailItem(
    private val items: List<Any?>,
    private val nameOverride: String,
    private val translate: (String, Array<out Any?>) -> String,
    private val onOpen: (JSONObject) -> Unit,
    private val systemKey: String
) {
    /**
     * Each indexed item must be a JSONObject or the cast throws; NodeRow receives a callback that
     * calls onOpen with that same object.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val p = items[index] as JSONObject
        val name = if (nameOverride.isBlank()) str(p, "name") else nameOverride
        NodeRow(p, "", name, translate, { onOpen(p) }, systemKey)
    }
}
