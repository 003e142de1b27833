/*
 * Maps a list index to its item's key through the key function.
 */
package com.dalrovel.student.ui.orgimport

class ItemsKeyLambda(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
