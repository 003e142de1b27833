/*
 * Adapts a per-item key function into an index lookup; an out-of-range index throws.
 */
package com.dalrovel.student.ui.orders

import org.json.JSONObject

/** key 块: 按下标取条目后交给 key 函数. */
class ItemKeyLookup(
    private val key: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
