/*
 * Passes the node's "id" to onOpen, where optLong gives 0 if the key is absent or not numeric.
 */
package com.dalrovel.student.ui.discipline

import org.json.JSONObject

internal fun NodeDetailOpenClick(onOpen: (Long) -> Unit, c: JSONObject) {
    onOpen(c.optLong("id"))
}
