/*
 * A key function that returns null for every item passed to it.
 */
package com.dalrovel.student.ui.home

private object NewsListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
