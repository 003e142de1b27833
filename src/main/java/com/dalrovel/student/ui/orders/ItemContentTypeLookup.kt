/*
 * Adapts a per-item content-type function into a lookup by index over items.
 */
package com.dalrovel.student.ui.orders

import org.json.JSONObject

class ItemContentTypeLookup(
    private val contentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
