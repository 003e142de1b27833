package com.dalrovel.student.ui.orgimport

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Turns a list index into the content type of the item at that position.
 */
class ItemsContentTypeLambda(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
