/*
 * Content-type function that returns null for any item it is given.
 */
package com.dalrovel.student.ui.discipline

object NodeDetailNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
