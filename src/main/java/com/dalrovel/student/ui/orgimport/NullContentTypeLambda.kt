package com.dalrovel.student.ui.orgimport

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so all items get the same content type.
 */
object NullContentTypeLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(it: Any?): Nothing? = null
}
