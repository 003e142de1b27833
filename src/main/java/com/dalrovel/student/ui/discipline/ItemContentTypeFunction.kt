/*
 * Lets a lazy list ask for a content type by index.
 */
package com.dalrovel.student.ui.discipline

import org.json.JSONObject

class ItemContentTypeFunction(
    private val getContentType: (JSONObject) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    /**
     * Each index is looked up in items and handed to getContentType.
     */
    override fun invoke(index: Int): Any? = getContentType(items[index])
}
