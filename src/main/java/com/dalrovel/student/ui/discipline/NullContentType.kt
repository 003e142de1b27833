/*
 * Gives every list item the same null content type.
 */
package com.dalrovel.student.ui.discipline

import org.json.JSONObject

object NullContentType : (JSONObject) -> Any? {
    /**
     * Ignores the item and always returns null.
     */
    override fun invoke(item: JSONObject): Any? = null
}
