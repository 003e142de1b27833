/*
 * Lets a lazy list ask for an item key by index.
 */
package com.dalrovel.student.ui.discipline

import org.json.JSONObject

class ItemKeyFunction(
    private val getKey: (JSONObject) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    /**
     * Each index is looked up in items and handed to getKey.
     */
    override fun invoke(index: Int): Any = getKey(items[index])
}
