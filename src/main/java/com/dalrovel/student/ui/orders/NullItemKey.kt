/*
 * A key function that returns null for every item.
 */
package com.dalrovel.student.ui.orders

object NullItemKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
